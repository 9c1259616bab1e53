package com.ixderex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one preferences file of their own (the privacy consent and its version).
 */
public class SPUtil {
    private static final String FILE_NAME = "sp_util";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    /** Stores a Boolean or a Long value. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }
}
