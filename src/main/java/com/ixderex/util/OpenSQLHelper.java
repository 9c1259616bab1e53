/*
 * Singleton SQLiteOpenHelper bound to zxData2.db in the app's database directory at version 1; it
 * opens a writable database as soon as it is built, and its create and upgrade hooks change no
 * schema.
 */
package com.ixderex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenSQLHelper extends SQLiteOpenHelper {
    private static OpenSQLHelper mInstance = null;
    private SQLiteDatabase mSQLiteDatabase = null;

    public OpenSQLHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mSQLiteDatabase = getWritableDatabase();
    }

    /**
     * Synchronized so concurrent first calls build a single instance; later calls ignore their
     * context.
     */
    public static synchronized OpenSQLHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OpenSQLHelper(context, context.getDatabasePath("zxData2.db").getPath(), 1);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }
}
