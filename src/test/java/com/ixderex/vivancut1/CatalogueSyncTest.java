package com.ixderex.vivancut1;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixderex.util.ParmUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import standin.server.VendorServer;

/**
 * The main screen's catalogue sync (once per process) brings the server's brands and models
 * into zxData1.db; a sync the server refuses shows the server's error.
 */
public class CatalogueSyncTest extends AppDriver {

    /**
     * Each test starts as a new process, which has not synced yet. (newProcess leaves the sync flags
     * alone: a sync in every test of the other classes would only slow them.)
     */
    @Before
    public void syncOnThisStart() {
        ParmUtil getParam = new ParmUtil();
        getParam.setNeedSynchronizeData(true);
        getParam.setIsSynchronizeing(false);
    }

    @Test
    public void syncReplacesTheLocalCatalogueWithTheServers() throws Exception {
        Activity login = submitLogin("u1", "p1");
        // The phone's catalogue is out of date: the copy Splash made from the bundled one is emptied
        // before the main screen starts.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(localDb(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from cmf_model");
        db.execSQL("delete from cmf_brand");
        db.close();
        next(login);
        final Set<String> expected = serverCatalogue();
        waitUntil(() -> expected.equals(localCatalogue()));
    }

    @Test
    public void syncWithATokenEndedElsewhereShowsTheServersError() throws Exception {
        Activity login = submitLogin("u1", "p1");
        waitUntil(login::isFinishing);
        loginElsewhere("u1", "p1");
        Activity classify = next(login);
        waitForToast(classify.getString(R.string.error_long_distance_login));
    }

    private String localDb() {
        return app.getDatabasePath("zxData1.db").getPath();
    }

    /** Brand rows "cat|ch|en" and model rows "cat|brandCh|brandEn|modelCh|modelEn|time" of the server's data file. */
    private Set<String> serverCatalogue() throws Exception {
        Set<String> rows = new HashSet<>();
        JSONArray brands = new JSONObject(new String(Files.readAllBytes(Paths.get(VendorServer.CATALOGUE)),
                StandardCharsets.UTF_8)).getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            String brand = b.getString("cat") + "|" + b.getString("ch") + "|" + b.getString("en");
            rows.add(brand);
            JSONArray models = b.getJSONArray("models");
            for (int j = 0; j < models.length(); j++) {
                JSONObject m = models.getJSONObject(j);
                rows.add(brand + "|" + m.getString("ch") + "|" + m.getString("en") + "|" + m.getString("time"));
            }
        }
        return rows;
    }

    /** The same rows as the local database holds them now; none while it is being replaced. */
    private Set<String> localCatalogue() {
        Set<String> rows = new HashSet<>();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(localDb(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                Cursor c = db.rawQuery("select catName,brandChName,brandEnName from cmf_brand", null);
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
                }
                c.close();
                c = db.rawQuery("select catName,brandChName,brandEnName,modelChName,modelEnName,modelTime"
                        + " from cmf_model", null);
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
                            + "|" + c.getString(4) + "|" + c.getString(5));
                }
                c.close();
            } finally {
                db.close();
            }
        } catch (RuntimeException e) {
            rows.clear();
        }
        return rows;
    }
}
