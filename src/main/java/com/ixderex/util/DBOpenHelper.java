/*
 * Provides two lazily created helpers for the whole process, one for zxData1.db and one for
 * zxData2.db in the app's database directory, each built at most once under a lock on the class.
 * onCreate and onUpgrade do nothing, so no tables are created or changed here.
 */
package com.ixderex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static volatile DBOpenHelper uniqueInstance1;
    private static volatile DBOpenHelper uniqueInstance2;

    private DBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static DBOpenHelper getInstance1(Context context) {
        // The volatile field lets the unlocked first check see a fully built helper, and the
        // second check inside the lock stops two threads that both saw null from building two.
        if (uniqueInstance1 == null) {
            synchronized (DBOpenHelper.class) {
                if (uniqueInstance1 == null) {
                    String rootDir = context.getFilesDir().toString();
                    String dbFile = context.getDatabasePath("zxData1.db").getPath();
                    uniqueInstance1 = new DBOpenHelper(context, dbFile, 1);
                }
            }
        }
        return uniqueInstance1;
    }

    public static DBOpenHelper getInstance2(Context context) {
        if (uniqueInstance2 == null) {
            synchronized (DBOpenHelper.class) {
                if (uniqueInstance2 == null) {
                    String rootDir = context.getFilesDir().toString();
                    String dbFile = context.getDatabasePath("zxData2.db").getPath();
                    uniqueInstance2 = new DBOpenHelper(context, dbFile, 1);
                }
            }
        }
        return uniqueInstance2;
    }

    private AtomicInteger mOpenCounter = new AtomicInteger();

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes only the zxData2.db helper and clears it, so the next getInstance2 call builds a new
     * one; getInstance2 must have been called before this.
     */
    public synchronized void closeDatabase() {
        uniqueInstance2.close();
        uniqueInstance2 = null;
    }
}
