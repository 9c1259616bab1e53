package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixderex.data.PltDataPoint;
import com.ixderex.util.AES;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RedPltFileToPoint;
import com.ixderex.view.DrawPltView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J20: edit a model's outline from the cutting screen, cut the edited copy, revert it. */
public class OutlineEditTest extends AppDriver {

    /** u1 has a balance. */
    @Override
    protected String serverStateJson() {
        return "{\"users\":{\"u1\":{\"pass\":\"p1\",\"money\":5}}}";
    }

    @Test
    public void editedOutlineIsSavedCutAndReverted() throws IOException {
        Activity cutting = browseToCutting(this, connectWifi(loginFromStart("u1", "p1")));
        click(cutting, R.id.iv_modified);
        Activity edit = next(cutting);
        final GridView thumbs = edit.findViewById(R.id.plt_gridview);
        DrawPltView plt = edit.findViewById(R.id.plt_view);
        waitUntil(() -> thumbs.getAdapter() != null);
        assertEquals(2, thumbs.getCount()); // outline and camera hole

        // Select the hole in the thumbnails, drag the edit box up over it, move it down 5 mm.
        thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);
        assertTrue(plt.getSpClassPoints().get(1).getSelect());
        frame(plt);
        float cx = plt.getWidth() / 2f;
        touch(plt, MotionEvent.ACTION_DOWN, cx, plt.getHeight() / 2f);
        touch(plt, MotionEvent.ACTION_MOVE, cx, -plt.getHeight());
        touch(plt, MotionEvent.ACTION_UP, cx, -plt.getHeight());
        int[] hole = bounds(plt.getSpClassPoints().get(1).getPointList());
        float boxBottom = plt.getHeight() - dp(plt, 300); // the box, 150 dp inset, now at the top
        touch(plt, MotionEvent.ACTION_DOWN, cx, boxBottom);
        touch(plt, MotionEvent.ACTION_UP, cx, boxBottom);
        enter("5");
        int[] moved = bounds(plt.getSpClassPoints().get(1).getPointList());
        assertEquals(hole[1] + 200, moved[1]);
        assertEquals(hole[0], moved[0]);

        // Zoom it 2 mm larger both ways with the "+" control.
        touch(plt, MotionEvent.ACTION_DOWN, dp(plt, 207), dp(plt, 70));
        touch(plt, MotionEvent.ACTION_UP, dp(plt, 207), dp(plt, 70));
        click(latestDialog().findViewById(R.id.bt_all));
        enter("2");
        int[] zoomed = bounds(plt.getSpClassPoints().get(1).getPointList());
        assertEquals(hole[2] + 80, zoomed[2]);
        assertEquals(hole[3] + 80, zoomed[3]);

        // Save writes the encrypted copy and returns to the cutting screen.
        click(edit, R.id.layout_save);
        cutting = next(edit);
        assertTrue(cutting instanceof OtherFilmCuttingActivity);
        File copy = new File(modelFile(cutting) + "md.th");
        String saved = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        assertFalse(saved.contains("PD"));
        assertTrue(AES.decrypt(saved).startsWith("IN;"));

        // The cut sends the edited copy: the hole in the job is 2 mm larger than the model's.
        click(cutting, R.id.bt_cut);
        waitForToast(cutting.getString(R.string.show_state52));
        String job = cutter.getMachine().getLastJob();
        assertEquals(new String(Files.readAllBytes(new File(cutting.getFilesDir(), "file1").toPath()),
                StandardCharsets.US_ASCII), job);
        int[] cutHole = holeInJob(job);
        assertEquals(zoomed[2], cutHole[3]);
        assertEquals(zoomed[3], cutHole[2]);

        // Revert deletes the edited copy.
        click(cutting, R.id.iv_modified);
        click(latestDialog().findViewById(R.id.tv_clear_data));
        assertFalse(copy.exists());
        assertFalse(new File(cutting.getFilesDir(), "modified_info").exists());
        assertEquals(View.VISIBLE, cutting.findViewById(R.id.ItemImage).getVisibility());
    }

    /** Home → phone → Apple → iPhone 15 → variant A → 120x190 → the cutting screen. */
    static Activity browseToCutting(AppDriver d, Activity classify) {
        d.click(classify, R.id.id_tab_home);
        d.click(classify, R.id.layout_phone);
        Activity brands = d.next(classify);
        tapItem(d, brands.findViewById(R.id.grid_brand), "Apple");
        Activity models = d.next(brands);
        tapItem(d, models.findViewById(R.id.listView1), "iPhone 15");
        Activity variants = d.next(models);
        tapItem(d, variants.findViewById(R.id.gridview), "iPhone 15-A");
        d.click(d.latestDialog().findViewById(R.id.bt_ok));
        return d.next(variants);
    }

    /** Taps the shown item whose view holds exactly this text. */
    private static void tapItem(AppDriver d, final AbsListView list, final String text) {
        d.waitUntil(() -> find(list, text) != null);
        View item = find(list, text);
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().isEnabled(list.getFirstVisiblePosition() + i) && holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().equals(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the edit screen's outline and returns the number of path thumbnails. */
    static int thumbCount(AppDriver d, Activity edit) {
        final GridView thumbs = edit.findViewById(R.id.plt_gridview);
        d.waitUntil(() -> thumbs.getAdapter() != null);
        return thumbs.getCount();
    }

    /** The model's local file: files/data/<Base64 category>/<Base64 brand>/<Base64 model>. */
    static String modelFile(Activity a) {
        return a.getFilesDir() + "/data/" + b64(ParmUtil.catName) + "/" + b64(ParmUtil.brandName) + "/"
                + b64(ParmUtil.modelName);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)).replace("/", "_");
    }

    /** Types into the open CustomTinyDialog and confirms. */
    private void enter(String value) {
        ((TextView) latestDialog().findViewById(R.id.ed_tiny)).setText(value);
        click(latestDialog().findViewById(R.id.negativeButton));
    }

    /** The screen draws a frame (Robolectric does not draw on its own). */
    private static void frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frame(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The on-canvas controls are laid out at 55% of their dp values. */
    private static float dp(View v, float value) {
        return value * 0.55f * v.getResources().getDisplayMetrics().density;
    }

    /** {minX, minY, width, height} */
    private static int[] bounds(List<PltDataPoint> points) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (PltDataPoint p : points) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return new int[]{minX, minY, maxX - minX, maxY - minY};
    }

    /**
     * {min, min, first-axis extent, second-axis extent} of the second path of a cut job; the job's
     * digit code (RedPltFileToPoint.DoDataEncode) undoes itself when applied again.
     */
    private static int[] holeInJob(String job) {
        Matcher m = Pattern.compile("([UD])(-?\\d+),(-?\\d+);").matcher(job);
        int lifts = 0;
        int min1 = Integer.MAX_VALUE, min2 = Integer.MAX_VALUE, max1 = Integer.MIN_VALUE, max2 = Integer.MIN_VALUE;
        while (m.find()) {
            if (m.group(1).equals("U")) {
                lifts++;
            }
            if (lifts == 2) {
                Matcher p = Pattern.compile("[UD](-?\\d+),(-?\\d+);").matcher(RedPltFileToPoint.DoDataEncode(m.group()));
                p.find();
                int a = Integer.parseInt(p.group(1));
                int b = Integer.parseInt(p.group(2));
                min1 = Math.min(min1, a);
                max1 = Math.max(max1, a);
                min2 = Math.min(min2, b);
                max2 = Math.max(max2, b);
            }
        }
        return new int[]{min1, min2, max1 - min1, max2 - min2};
    }
}
