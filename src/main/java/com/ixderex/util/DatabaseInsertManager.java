package com.ixderex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Writes the category sync replies into zxData2.db. The 12 category replies arrive on worker
 * threads at the same time, so each one is written under one lock in one transaction. After the
 * last category zxData2.db replaces zxData1.db.
 */
public class DatabaseInsertManager {
    /** Number of categories written in the running sync; ClassifyActivity resets it to 0. */
    public static int getNum = 0;
    /** Categories requested per sync (ClassifyActivity.getAccountMenory). */
    private static final int CATEGORY_COUNT = 12;

    private static final DatabaseInsertManager INSTANCE = new DatabaseInsertManager();

    public static DatabaseInsertManager getInstance() {
        return INSTANCE;
    }

    public synchronized void insertData(Context context, List<List<String>> brandList,
                                        Map<String, List<List<String>>> data, String catName) {
        SQLiteDatabase db = DBOpenHelper.getInstance2(context).getWritableDatabase();
        db.disableWriteAheadLogging();
        db.beginTransaction();
        try {
            SQLiteStatement brandStat = db.compileStatement(
                    "insert into cmf_brand(catName,brandChName,brandEnName) values(?,?,?)");
            SQLiteStatement modelStat = db.compileStatement("insert into cmf_model(catName,brandChName,brandEnName,"
                    + "modelChName,modelEnName,modelTime,sizeX,sizeY,sort,grade,actualSize) values(?,?,?,?,?,?,?,?,?,?,?)");
            for (List<String> brand : brandList) {
                // As in ClassifyActivity.writeDataLocalDb, a bad row is skipped, not the category.
                try {
                    brandStat.bindString(1, catName);
                    brandStat.bindString(2, brand.get(0));
                    brandStat.bindString(3, brand.get(1));
                    brandStat.executeInsert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<List<String>> models = data.get(brand.get(0));
                if (models == null) {
                    continue;
                }
                for (List<String> model : models) {
                    try {
                        modelStat.bindString(1, catName);
                        modelStat.bindString(2, brand.get(0));
                        modelStat.bindString(3, brand.get(1));
                        modelStat.bindString(4, model.get(0).replace(".plt", ""));
                        modelStat.bindString(5, model.get(1).replace(".plt", ""));
                        for (int i = 2; i < 8; i++) {
                            modelStat.bindString(i + 4, model.get(i));
                        }
                        modelStat.executeInsert();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getNum++;
        if (getNum == CATEGORY_COUNT) {
            DBOpenHelper.getInstance2(context).closeDatabase();
            boolean replaced = moveFile(context.getDatabasePath("zxData2.db"), context.getDatabasePath("zxData1.db"));
            Log.e("sync", "zxData1.db replaced: " + replaced);
            ParmUtil getParam = new ParmUtil();
            getParam.setIsSynchronizeing(false);
            // A failed copy leaves the sync needed, so the next one runs it again.
            getParam.setNeedSynchronizeData(!replaced);
        }
    }

    /** Copies from over to (replacing it), then deletes from; false when the copy failed. */
    private boolean moveFile(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            from.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
