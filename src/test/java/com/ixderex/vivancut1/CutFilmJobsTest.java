package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.util.ParmUtil;
import com.ixderex.util.RedPltFileToPoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J17-J19: cutting a catalogue film (front, back, tearing foil) and the gates before the cut. */
public class CutFilmJobsTest extends AppDriver {

    @Override
    protected String serverStateJson() {
        // u1 and u2 have a balance; any other user starts unpaid.
        return "{\"users\":{\"u1\":{\"pass\":\"p1\",\"money\":5},\"u2\":{\"pass\":\"p2\",\"money\":5}}}";
    }

    @Test
    public void frontFilmCutIsPaidSentWholeAndRecorded() throws IOException {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        Activity cut = openFilm(classify, "iPhone 15", "iPhone 15-A", false);
        assertTrue(cut instanceof OtherFilmCuttingActivity);
        assertEquals("iPhone 15-A", text(cut, R.id.tv_model));

        click(cut, R.id.bt_force350);
        waitUntil(() -> cutter.getMachine().force == 330);
        waitForSettings();
        click(cut, R.id.bt_test);
        waitUntil(() -> cutter.getMachine().testCuts == 1);
        waitForSettings();
        click(cut, R.id.cb_cut_center); // output option: 3 mm from the edge instead of centred

        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.cut_complete));
        assertTrue(ShadowToast.showedToast(cut.getString(R.string.show_state52)));
        String job = cutter.getMachine().getLastJob();
        assertEquals(read("file1"), job);
        // The decrypted outline of the model (2720 x 5760 units), 120 units (3 mm) from the edge.
        assertEquals("120,0-2840,5760", box(job));
        assertEquals("4", new ParmUtil().getUsable());
        assertTrue(read(serverState).contains("\"money\":4"));
        assertEquals("iPhone 15-A<苹果 Apple>\r\n", read("statistics"));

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
        Activity cut = openFilm(classify, "Mate 60", "Mate 60-B", true);
        assertTrue(cut instanceof BackFilmCuttingActivity);
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.cut_complete));
        String job = cutter.getMachine().getLastJob();
        assertEquals(read("file1"), job);
        assertTrue(read(serverState).contains("\"model\":\"Mate 60-B\""));
        assertEquals("Mate 60-B<华为 Huawei>\r\n", read("history"));
    }

    @Test
    public void tearingFoilFromHistoryIsCutWithItsPreCutAngle() throws IOException {
        // No screen but the tearing-foil one records a -C model, so the history holds one from
        // an earlier use of the app.
        Files.write(new File(app.getFilesDir(), "history").toPath(),
                "iPhone 15-C<苹果 Apple>\r\n".getBytes(StandardCharsets.UTF_8));
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.id_tab_home);
        click(classify, R.id.layout_phone);
        Activity brands = next(classify);
        click(brands, R.id.bt_history);
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(0);
        Activity cut = next(brands);
        assertTrue(cut instanceof TearingFoilCuttingActivity);

        click(cut, R.id.bt_peep_parm);
        Dialog angle = latestDialog();
        ((EditText) angle.findViewById(R.id.ed_in_force)).setText("5");
        click(angle.findViewById(R.id.bt_ok));
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.cut_complete));
        String job = cutter.getMachine().getLastJob();
        assertEquals(read("file1"), job);
        // The model (3120 x 6160 units) turned by 5 degrees (3644 x 6408), axes exchanged and centred.
        assertEquals("578,136-6986,3780", box(job));
        assertTrue(read(serverState).contains("\"model\":\"iPhone 15-C\""));
        assertEquals("4", new ParmUtil().getUsable());
    }

    @Test
    public void unpaidCutShowsTheMessageAndSendsNothing() {
        Activity classify = connectWifi(loginFromStart("u3", "p3"));
        Activity cut = openFilm(classify, "iPhone 15", "iPhone 15-A", false);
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
        connectWifiRefused(classify);
        Activity cut = openFilm(classify, "iPhone 15", "iPhone 15-A", false);
        ShadowToast.reset(); // the refusal was shown on connecting
        click(cut, R.id.bt_cut);
        waitForToast(cut.getString(R.string.tip_no_match_machine));
        run(1000);
        assertNull(cutter.getMachine().getLastJob());
        assertFalse(read(serverState).contains("\"model\""));
        assertEquals("u1", cutter.getMachine().boundUser);
    }

    /** As connectWifi, for a cutter that answers NO to this user: the app says so and keeps the link. */
    private void connectWifiRefused(Activity classify) {
        click(classify, R.id.id_tab_set);
        click(classify, R.id.bt_wifi);
        final Activity wifi = next(classify);
        type(wifi, R.id.ed_ip, "127.0.0.1");
        type(wifi, R.id.ed_port, String.valueOf(cutter.getPort()));
        click(wifi, R.id.bt_ok);
        waitUntil(wifi::isFinishing);
        back(wifi, classify);
        waitForToast(classify.getString(R.string.tip_no_match_machine));
        assertTrue(ParmUtil.isConnectWifi);
    }

    /** The model list the last openFilm went through. */
    private Activity models;

    /** Home → phones → Apple or Huawei → model → variant of the front (A) or back (B) type → the cut screen. */
    private Activity openFilm(Activity classify, String model, String variant, boolean back) {
        click(classify, R.id.id_tab_home);
        click(classify, R.id.layout_phone);
        Activity brands = next(classify);
        clickItem(brands, R.id.grid_brand, model.startsWith("iPhone") ? "Apple" : "Huawei");
        models = next(brands);
        clickItem(models, R.id.listView1, model);
        Activity variants = next(models);
        click(variants, back ? R.id.bt_b : R.id.bt_a);
        clickItem(variants, R.id.gridview, variant);
        if (!back) {
            click(latestDialog().findViewById(R.id.bt_ok)); // the size dialog, 120 x 190 chosen
        }
        return next(variants);
    }

    /** Waits for the list to show an item with the text, then taps it. */
    private void clickItem(Activity a, int listId, String text) {
        AdapterView<?> list = a.findViewById(listId);
        int[] found = {-1};
        View[] view = new View[1];
        waitUntil(() -> {
            ListAdapter adapter = (ListAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.isEnabled(i)) {
                    view[0] = adapter.getView(i, null, (ViewGroup) list);
                    if (hasText(view[0], text)) {
                        found[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        list.performItemClick(view[0], found[0], list.getAdapter().getItemId(found[0]));
        run(100);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A force or test command locks the screen's settings for a while, shown by a busy dialog. */
    private void waitForSettings() {
        Dialog busy = latestDialog();
        waitUntil(() -> !busy.isShowing());
    }

    /** "minX,minY-maxX,maxY" of the cut (pen-down) points of a job, decoded as the cutter does. */
    private static String box(String job) {
        long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
        String body = job.substring(job.indexOf("WOKE;IN;") + 8, job.length() - 1);
        for (String record : body.split(";")) {
            String plain = RedPltFileToPoint.DoDataEncode(record + ";");
            if (plain.startsWith("D")) {
                String[] yx = plain.substring(1, plain.length() - 1).split(",");
                long y = Long.parseLong(yx[0]);
                long x = Long.parseLong(yx[1]);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        return minX + "," + minY + "-" + maxX + "," + maxY;
    }

    private String read(String appFile) throws IOException {
        return read(new File(app.getFilesDir(), appFile));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
