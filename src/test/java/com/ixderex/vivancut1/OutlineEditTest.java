package com.ixderex.vivancut1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ixderex.data.PltDataPoint;
import com.ixderex.util.AES;
import com.ixderex.util.ParmUtil;
import com.ixderex.view.DrawPltView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Edit a model's outline from the cutting screen, cut the edited copy, revert it; where the
 * edit screen loads the outline from, and the server's refusals.
 */
public class OutlineEditTest extends AppDriver {

    /** u1 has a balance; u2 logs in for the first time, so the server makes it unpaid. */
    @Override
    protected int startingBalance(String user) {
        return "u1".equals(user) ? 5 : 0;
    }

    @Test
    public void editedOutlineIsSavedCutAndReverted() throws IOException {
        Activity cutting = browseToCutting(connectWifi(loginFromStart("u1", "p1")));
        click(cutting, R.id.iv_modified);
        Activity edit;
        synchronized (server) { // the server answers the outline request once the user has left
            edit = next(cutting);
            leave(edit);
        }
        run(2000);
        comeBack(edit);
        GridView thumbs = edit.findViewById(R.id.plt_gridview);
        DrawPltView plt = edit.findViewById(R.id.plt_view);
        assertEquals(2, thumbCount(edit)); // outline and camera hole

        // Select the hole in the thumbnails, drag the edit box up over it, move it down 5 mm.
        thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);
        assertTrue(plt.getSpClassPoints().get(1).getSelect());
        frame(plt);
        float cx = plt.getWidth() / 2f;
        touchPlt(plt, MotionEvent.ACTION_DOWN, cx, plt.getHeight() / 2f);
        touchPlt(plt, MotionEvent.ACTION_MOVE, cx, -plt.getHeight());
        touchPlt(plt, MotionEvent.ACTION_UP, cx, -plt.getHeight());
        int[] hole = bounds(plt.getSpClassPoints().get(1).getPointList());
        float boxBottom = plt.getHeight() - dp(plt, 300); // the box, 150 dp inset, now at the top
        touchPlt(plt, MotionEvent.ACTION_DOWN, cx, boxBottom);
        touchPlt(plt, MotionEvent.ACTION_UP, cx, boxBottom);
        enter("5");
        int[] moved = bounds(plt.getSpClassPoints().get(1).getPointList());
        assertEquals(hole[1] + 200, moved[1]);
        assertEquals(hole[0], moved[0]);

        // Zoom it 2 mm larger both ways with the "+" control, then 1 mm taller only.
        zoomLarger(plt, R.id.bt_all, "2");
        int[] zoomed = bounds(plt.getSpClassPoints().get(1).getPointList());
        assertEquals(hole[2] + 80, zoomed[2]);
        assertEquals(hole[3] + 80, zoomed[3]);
        zoomLarger(plt, R.id.bt_up_down, "1");
        zoomed = bounds(plt.getSpClassPoints().get(1).getPointList());
        assertEquals(hole[2] + 80, zoomed[2]);
        assertEquals(hole[3] + 120, zoomed[3]);

        // Save writes the encrypted copy and returns to the cutting screen.
        click(edit, R.id.layout_save);
        cutting = next(edit);
        assertTrue(cutting instanceof OtherFilmCuttingActivity);
        File copy = new File(modelFile(cutting) + "md.th");
        String saved = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        assertFalse(saved.startsWith("IN;")); // stored encrypted
        assertTrue(AES.decrypt(saved).startsWith("IN;"));

        // The cut sends the edited copy: the hole in the job is 2 mm larger than the model's.
        click(cutting, R.id.bt_cut);
        waitForToast(cutting.getString(R.string.show_state52));
        String job = cutter.getMachine().getLastJob();
        assertEquals(appFile("file1"), job);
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

    /**
     * The edit screen loads the edited copy, else the local model file, else the server, which
     * refuses an unpaid user, and is not asked without a token.
     */
    @Test
    public void outlineComesFromEditedCopyThenLocalFileThenServer() throws IOException {
        Activity cutting = browseToCutting(loginFromStart("u2", "p2"));
        // Server, unpaid: refused, nothing to edit.
        click(cutting, R.id.iv_modified);
        Activity edit = next(cutting);
        waitForToast(edit.getString(R.string.error_insufficient_downloads));
        assertNull(((GridView) edit.findViewById(R.id.plt_gridview)).getAdapter());
        click(edit, R.id.layout_back);
        cutting = next(edit);
        // Server without a token: refused before asking.
        new ParmUtil().setToken("0");
        click(cutting, R.id.iv_modified);
        edit = next(cutting);
        waitForToast(edit.getString(R.string.login_info_expired));
        assertNull(((GridView) edit.findViewById(R.id.plt_gridview)).getAdapter());
        click(edit, R.id.layout_back);
        cutting = next(edit);

        // A local model file (one path) is edited without the server; Save makes the edited copy.
        writeModelFile(cutting, "IN;SP1;PU0 0;PD800 0;PD800 1600;PD0 1600;PD0 0;SP0;");
        click(cutting, R.id.iv_modified);
        edit = next(cutting);
        assertEquals(1, thumbCount(edit));
        click(edit, R.id.layout_save);
        cutting = next(edit);

        // With both, the edited copy (one path) is loaded, not the local file (now two paths).
        writeModelFile(cutting, "IN;SP1;PU0 0;PD800 0;PD800 1600;PD0 1600;PD0 0;"
                + "PU200 200;PD400 200;PD400 400;PD200 200;SP0;");
        click(cutting, R.id.iv_modified);
        click(latestDialog().findViewById(R.id.tv_modify));
        edit = next(cutting);
        assertEquals(1, thumbCount(edit));
        click(edit, R.id.layout_back);
        cutting = next(edit);

        // After Revert the local file is loaded again.
        click(cutting, R.id.iv_modified);
        click(latestDialog().findViewById(R.id.tv_clear_data));
        click(cutting, R.id.iv_modified);
        edit = next(cutting);
        assertEquals(2, thumbCount(edit));
    }

    /** A straight cut line zooms along its length only; text that is no number changes nothing. */
    @Test
    public void straightLineZoomsAlongItsLengthAndTextIsIgnored() throws IOException {
        Activity cutting = browseToCutting(loginFromStart("u1", "p1"));
        writeModelFile(cutting, "IN;SP1;PU0 0;PD800 0;PD800 1600;PD0 1600;PD0 0;PU200 400;PD600 400;SP0;");
        click(cutting, R.id.iv_modified);
        Activity edit = next(cutting);
        assertEquals(2, thumbCount(edit));
        GridView thumbs = edit.findViewById(R.id.plt_gridview);
        DrawPltView plt = edit.findViewById(R.id.plt_view);
        thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);
        frame(plt);
        zoomLarger(plt, R.id.bt_all, "1");
        int[] line = bounds(plt.getSpClassPoints().get(1).getPointList());
        assertEquals(440, line[2]);
        assertEquals(0, line[3]);
        zoomLarger(plt, R.id.bt_all, ".");
        assertArrayEquals(line, bounds(plt.getSpClassPoints().get(1).getPointList()));
    }

    /** The "+" control zooms the selected trace in the chosen direction by the entered mm. */
    private void zoomLarger(DrawPltView plt, int direction, String mm) {
        touchPlt(plt, MotionEvent.ACTION_DOWN, dp(plt, 207), dp(plt, 70));
        touchPlt(plt, MotionEvent.ACTION_UP, dp(plt, 207), dp(plt, 70));
        click(latestDialog().findViewById(direction));
        enter(mm);
    }

    /** Home → phone → Apple → iPhone 15 → variant A → 120x190 → the cutting screen. */
    private Activity browseToCutting(Activity classify) {
        return openVariant(openBrand(classify, "Apple"), "iPhone 15", R.id.bt_a, "iPhone 15-A");
    }

    /** Waits for the edit screen's outline and returns the number of path thumbnails. */
    private int thumbCount(Activity edit) {
        final GridView thumbs = edit.findViewById(R.id.plt_gridview);
        waitUntil(() -> thumbs.getAdapter() != null);
        return thumbs.getCount();
    }

    /** The model's local file: files/data/<Base64 category>/<Base64 brand>/<Base64 model>. */
    private static String modelFile(Activity a) {
        return a.getFilesDir() + "/data/" + b64(ParmUtil.catName) + "/" + b64(ParmUtil.brandName) + "/"
                + b64(ParmUtil.modelName);
    }

    /** Stores {@code plt} as the model's local file, encrypted as the app keeps it. */
    private static void writeModelFile(Activity a, String plt) throws IOException {
        File file = new File(modelFile(a));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), AES.encrypt(plt).getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)).replace("/", "_");
    }

    /** Types into the open CustomTinyDialog and confirms. */
    private void enter(String value) {
        type(latestDialog(), R.id.ed_tiny, value);
        click(latestDialog().findViewById(R.id.negativeButton));
    }

    /** The screen draws a frame (Robolectric does not draw on its own). */
    private static void frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A touch on the outline view, which then draws a frame. */
    private void touchPlt(View v, int action, float x, float y) {
        touch(v, action, x, y);
        frame(v);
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

    /** {min, min, first-axis extent, second-axis extent} of the second path of a cut job. */
    private static int[] holeInJob(String job) {
        int lifts = 0;
        int min1 = Integer.MAX_VALUE, min2 = Integer.MAX_VALUE, max1 = Integer.MIN_VALUE, max2 = Integer.MIN_VALUE;
        for (int[] p : jobPoints(job)) {
            if (p[0] == 'U') {
                lifts++;
            }
            if (lifts == 2) {
                min1 = Math.min(min1, p[1]);
                max1 = Math.max(max1, p[1]);
                min2 = Math.min(min2, p[2]);
                max2 = Math.max(max2, p[2]);
            }
        }
        return new int[]{min1, min2, max1 - min1, max2 - min2};
    }
}
