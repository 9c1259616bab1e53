package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.util.ParmUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Cutting a catalogue film (front, back, tearing foil) and the gates before the cut. */
public class CutFilmJobsTest extends AppDriver {

    @Override
    protected int startingBalance(String user) {
        // u1 and u2 have a balance; any other user starts unpaid.
        return "u1".equals(user) || "u2".equals(user) ? 5 : 0;
    }

    @Override
    protected String serverStateJson() {
        // A state file cannot give a balance.
        return "{\"users\":{\"u3\":{\"pass\":\"p3\",\"money\":5}}}";
    }

    @Test
    public void frontFilmCutIsPaidSentWholeAndRecorded() throws Exception {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        Activity models = openBrand(classify, "Apple");
        Activity cut = openVariant(models, "iPhone 15", R.id.bt_a, "iPhone 15-A");
        assertTrue(cut instanceof OtherFilmCuttingActivity);
        assertEquals("iPhone 15-A", text(cut, R.id.tv_model));

        click(cut, R.id.bt_force350);
        waitUntil(() -> cutter.getMachine().force == 330);
        waitUntilScreenFree(); // a force or test command locks the settings for a while
        click(cut, R.id.bt_test);
        waitUntil(() -> cutter.getMachine().testCuts == 1);
        waitUntilScreenFree();
        click(cut, R.id.cb_cut_center); // output option: 3 mm from the edge instead of centred

        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.cut_complete));
        assertTrue(ShadowToast.showedToast(cut.getString(R.string.show_state52)));
        String job = cutter.getMachine().getLastJob();
        assertEquals(appFile("file1"), job);
        // The decrypted outline of the model (2720 x 5760 units), 120 units (3 mm) from the edge.
        assertEquals("120,0-2840,5760", box(job));
        assertEquals("4", new ParmUtil().getUsable());
        assertEquals(4, new JSONObject(serverStateText()).getJSONArray("ledger").getJSONObject(0).getInt("balanceAfter"));
        assertEquals("iPhone 15-A<苹果 Apple>\r\n", appFile("statistics"));

        // The model list's history control offers the cut model.
        back(cut, models);
        click(models, R.id.bt_history);
        AlertDialog history = (AlertDialog) latestDialog();
        assertEquals(1, history.getListView().getAdapter().getCount());
        assertEquals("iPhone 15-A<苹果 Apple>", history.getListView().getAdapter().getItem(0));
    }

    @Test
    public void backFilmOfAPhoneIsCutOnTheBackFilmScreen() throws IOException {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        Activity cut = openVariant(openBrand(classify, "Huawei"), "Mate 60", R.id.bt_b, "Mate 60-B");
        assertTrue(cut instanceof BackFilmCuttingActivity);
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.cut_complete));
        String job = cutter.getMachine().getLastJob();
        assertEquals(appFile("file1"), job);
        assertTrue(serverStateText().contains("\"model\":\"Mate 60-B\""));
        assertEquals("Mate 60-B<华为 Huawei>\r\n", appFile("history"));
    }

    @Test
    public void tearingFoilFromHistoryIsCutWithItsPreCutAngle() throws IOException {
        // No screen but the tearing-foil one records a -C model, so the history holds one from
        // an earlier use of the app.
        Files.write(new File(app.getFilesDir(), "history").toPath(),
                "iPhone 15-C<苹果 Apple>\r\n".getBytes(StandardCharsets.UTF_8));
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        // Another brand has a model of the same name: the history entry's brand picks the row.
        waitUntil(() -> !new ParmUtil().getIsSynchronizeing());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("zxData1.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into cmf_model(catName,brandChName,brandEnName,modelChName,modelEnName,modelTime,"
                + "sizeX,sizeY,sort,grade,actualSize) values('平板','三星','Samsung','iPhone 15-C','iPhone 15-C',"
                + "'2024','100','100','1','1','100x100')");
        db.close();
        click(classify, R.id.id_tab_home);
        click(classify, R.id.layout_phone);
        Activity brands = next(classify);
        click(brands, R.id.bt_history);
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(0);
        Activity cut = next(brands);
        assertTrue(cut instanceof TearingFoilCuttingActivity);

        click(cut, R.id.bt_peep_parm);
        Dialog angle = latestDialog();
        type(angle, R.id.ed_in_force, "5");
        click(angle.findViewById(R.id.bt_ok));
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.cut_complete));
        String job = cutter.getMachine().getLastJob();
        assertEquals(appFile("file1"), job);
        // The model (3120 x 6160 units) turned by 5 degrees (3644 x 6408), axes exchanged and centred.
        assertEquals("578,136-6986,3780", box(job));
        assertTrue(serverStateText().contains("\"model\":\"iPhone 15-C\""));
        assertEquals("4", new ParmUtil().getUsable());
    }

    @Test
    public void unpaidCutShowsTheMessageAndSendsNothing() {
        Activity classify = connectWifi(loginFromStart("u3", "p3"));
        Activity cut = openVariant(openBrand(classify, "Apple"), "iPhone 15", R.id.bt_a, "iPhone 15-A");
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.error_insufficient_downloads));
        run(500);
        assertNull(cutter.getMachine().getLastJob());
        assertFalse(new File(app.getFilesDir(), "file1").exists());
        assertFalse(new File(app.getFilesDir(), "history").exists());
        assertEquals("0", new ParmUtil().getUsable());
    }

    @Test
    public void cutterBoundToAnotherUserRefusesTheCut() throws IOException {
        cutter.getMachine().boundUser = "u1";
        Activity classify = loginFromStart("u2", "p2");
        joinWifi(classify);
        waitForToast(classify.getString(R.string.tip_no_match_machine));
        assertTrue(ParmUtil.isConnectWifi); // the app keeps the link
        Activity cut = openVariant(openBrand(classify, "Apple"), "iPhone 15", R.id.bt_a, "iPhone 15-A");
        ShadowToast.reset(); // the refusal was shown on connecting
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.tip_no_match_machine));
        run(1000);
        assertNull(cutter.getMachine().getLastJob());
        assertFalse(serverStateText().contains("\"model\""));
        assertEquals("u1", cutter.getMachine().boundUser);
    }

    /** "minX,minY-maxX,maxY" of the cut (pen-down) points of a job, decoded as the cutter does. */
    private static String box(String job) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] p : jobPoints(job)) {
            if (p[0] == 'D') {
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
                minX = Math.min(minX, p[2]);
                maxX = Math.max(maxX, p[2]);
            }
        }
        return minX + "," + minY + "-" + maxX + "," + maxY;
    }
}
