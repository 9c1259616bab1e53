package com.ixderex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.core.content.pm.PackageInfoCompat;

public class AppUtil {

    /**
     * Language code of the phone's system setting (e.g. "zh", "en"). It is read from the system
     * resources, so a language chosen inside the app does not change it.
     */
    public static String getSystemLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /** Version code of this app, 0 if the package cannot be read. */
    public static long getAppVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
