package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.google.zxing.activity.CaptureActivity;
import com.ixderex.util.ParmUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * The Me tab's rows and button: recharge, change password, clear cache, restore
 * defaults, log out. Every user here logs in for the first time, so the server makes it with
 * no balance.
 */
public class MeTabJobsTest extends AppDriver {

    /** The consumables row asks its password; the code is checked by the app, then by the server. */
    @Test
    public void rechargeAsksItsPasswordChecksTheCodeAndShowsTheServerRefusal() throws Exception {
        Activity classify = loginFromStart("u1", "p1");
        clickMeRow(classify, 1);
        enterInDialog("51");
        waitForToast(app.getString(R.string.error_incorrect_pass));
        assertNoScreenStarted(classify);

        clickMeRow(classify, 1);
        enterInDialog("52");
        Activity recharge = next(classify);
        assertTrue(recharge instanceof RechargeAccountActivity);
        type(recharge, R.id.ed_recharge_code, "ABCD1234ABCD123");
        click(recharge, R.id.bt_ok);
        waitForToast(app.getString(R.string.consumable_code_tip1));

        // The QR button's scanner hands its text back to the code field.
        click(recharge, R.id.bt_scan);
        Activity scanner = next(recharge);
        assertTrue(scanner instanceof CaptureActivity);
        type(scanner, R.id.et_capture_text, "ABCD1234ABCD1234");
        click(scanner, R.id.bt_capture_ok);
        ShadowActivity scanned = shadowOf(scanner);
        shadowOf(recharge).receiveResult(scanner.getIntent(), scanned.getResultCode(), scanned.getResultIntent());
        back(scanner, recharge);
        assertEquals("ABCD1234ABCD1234", text(recharge, R.id.ed_recharge_code));

        // No code is ever made, so the server refuses it and the app shows why; no balance appears.
        click(recharge, R.id.bt_ok);
        waitForToast(app.getString(R.string.consumable_code_tip8));
        assertEquals("0", new ParmUtil().getUsable());
    }

    /** A new password is stored by the server, ends the session, and is the one the next login takes. */
    @Test
    public void newPasswordIsStoredByTheServerAndTheNextStartLogsInWithIt() throws Exception {
        Activity classify = loginFromStart("u1", "p1");
        clickMeRow(classify, 5);
        Activity change = next(classify);
        type(change, R.id.ed_change_pass, "n1");
        type(change, R.id.ed_change_passok, "n2");
        click(change, R.id.bt_ok);
        waitForToast(app.getString(R.string.show_state70));

        type(change, R.id.ed_change_pass, "n2");
        click(change, R.id.bt_ok);
        waitForToast(app.getString(R.string.show_state76));
        JSONObject user = serverUser("u1");
        assertEquals("n2", user.getString("pass"));
        assertFalse(user.has("token"));

        // The next start is a new process: this one's account flag does not carry over.
        newProcess();
        Activity login = next(launch());
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.logined_user, "u1");
        type(login, R.id.logined_pass, "n2");
        click(login, R.id.login_login);
        assertTrue(next(login) instanceof ClassifyActivity);
    }

    /** Clear cache asks, empties Glide's disk and memory caches and comes back to the Me tab. */
    @Test
    public void clearCacheAsksThenEmptiesGlidesCachesAndReturnsToTheMeTab() throws Exception {
        File cached = new File(Glide.getPhotoCacheDir(app), "seen.0");
        Files.write(cached.toPath(), new byte[2048]);
        LruBitmapPool pool = (LruBitmapPool) Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        assertTrue(pool.getCurrentSize() > 0);

        Activity classify = loginFromStart("u1", "p1");
        clickMeRow(classify, 3);
        click(latestDialog().findViewById(R.id.positiveButton));
        Activity again = next(classify);
        assertTrue(again instanceof ClassifyActivity);
        assertFalse(cached.exists());
        assertEquals(0, pool.getCurrentSize());
        assertTrue(again.findViewById(R.id.ll_root).isShown());
        TextView size = again.findViewById(R.id.ll_root).findViewWithTag(3).findViewById(R.id.tv_right_text);
        assertEquals("0B", size.getText().toString());
    }

    /** Restore defaults resets the stored options and the connected cutter's force and speed. */
    @Test
    public void restoreDefaultsResetsOptionsAndTheConnectedCutter() {
        ParmUtil getParam = new ParmUtil();
        getParam.setSharedPreferences(app, "sort", "1");
        getParam.setSharedPreferences(app, "xmirror", "1");
        getParam.setSharedPreferences(app, "a_force", "250");
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        assertTrue(getParam.getSortOutState());

        clickMeRow(classify, 6);
        click(latestDialog().findViewById(R.id.positiveButton));
        assertTrue(next(classify) instanceof ClassifyActivity);
        assertEquals("0", getParam.getSharedPreferences(app, "sort"));
        assertEquals("0", getParam.getSharedPreferences(app, "xmirror"));
        assertEquals("0", getParam.getSharedPreferences(app, "a_force"));
        assertFalse(getParam.getSortOutState());
        assertEquals("300", getParam.getForceA());
        assertEquals(300, cutter.getMachine().force);
        assertEquals(50, cutter.getMachine().speed);
    }

    /** Log out goes to Login, and so does the next start. */
    @Test
    public void logOutGoesToLoginAndTheNextStartToo() {
        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_me);
        click(classify, R.id.bt_out_login);
        click(latestDialog().findViewById(R.id.positiveButton));
        assertTrue(next(classify) instanceof LoginActivity);
        assertTrue(classify.isFinishing());
        assertEquals("0", new ParmUtil().getSharedPreferences(app, "token"));
        assertTrue(next(launch()) instanceof LoginActivity);
    }
}
