package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * Cut statistics by day and by month, on the records the app writes when it cuts, and the day
 * view's film-type filter and a wrong date range. The cuts are real: catalogue cuts of a back-film
 * (-B) and a flexible (-A) model against the stand-ins, paid from a balance given to the user.
 */
public class CutStatisticsJobTest extends AppDriver {

    @Override
    protected int startingBalance(String user) {
        return 5;
    }

    @Test
    public void dayAndMonthViewsCountTheCutsTheAppRecorded() {
        Activity stats = cutAndOpenStatistics(2);
        // The day view opens on today: one row per model with its count.
        assertEquals("[苹果 Apple|iPhone 15-B|1, 苹果 Apple|iPhone 15-A|2]", rows(stats).toString());
        assertTrue(text(stats, R.id.tv_all_num).endsWith("(3)"));

        // Picked dates choose the cuts listed: a month back to yesterday holds none of them,
        // up to today all.
        Calendar monthBack = Calendar.getInstance();
        monthBack.add(Calendar.MONTH, -1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(stats, R.id.bt_start_time, monthBack);
        pickDate(stats, R.id.bt_end_time, yesterday);
        click(stats, R.id.bt_reset_data);
        assertEquals(String.format("%tF", monthBack), text(stats, R.id.tv_start_time));
        assertEquals("[]", rows(stats).toString());
        assertEquals(0, ((ListView) stats.findViewById(R.id.list_show_brand)).getCount());
        assertTrue(text(stats, R.id.tv_all_num).endsWith("(0)"));
        pickDate(stats, R.id.bt_end_time, Calendar.getInstance());
        click(stats, R.id.bt_reset_data);
        assertEquals("[苹果 Apple|iPhone 15-B|1, 苹果 Apple|iPhone 15-A|2]", rows(stats).toString());
        assertTrue(text(stats, R.id.tv_all_num).endsWith("(3)"));

        // The month view: one point per month of this year, this month holding the three cuts.
        click(stats, R.id.layout_mooth);
        List<String> points = monthPoints(stats.findViewById(R.id.chart));
        List<String> expected = new ArrayList<>();
        for (int m = 0; m < 12; m++) {
            expected.add(m == Calendar.getInstance().get(Calendar.MONTH) ? "3" : "0");
        }
        assertEquals(expected, points);
    }

    @Test
    public void filmTypeFiltersTheDayViewAndAnEndBeforeTheStartIsTold() {
        Activity stats = cutAndOpenStatistics(1);
        Spinner type = stats.findViewById(R.id.sp_film_type);

        // The film type applies when the list is reloaded.
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(stats, R.id.bt_reset_data);
        assertEquals("[苹果 Apple|iPhone 15-A|1]", rows(stats).toString());
        type.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(stats, R.id.bt_reset_data);
        assertEquals("[苹果 Apple|iPhone 15-B|1]", rows(stats).toString());
        assertTrue(text(stats, R.id.tv_all_num).endsWith("(1)"));
        type.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // An end before the start is told and the list stays as it was.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(stats, R.id.bt_end_time, yesterday);
        click(stats, R.id.bt_reset_data);
        assertEquals(stats.getString(R.string.show_state41), ShadowToast.getTextOfLatestToast());
        assertEquals("[苹果 Apple|iPhone 15-B|1]", rows(stats).toString());
    }

    /**
     * From the start: log in, connect the cutter, cut iPhone 15-B once as back film and iPhone
     * 15-A {@code frontCuts} times, then Me tab → cut statistics.
     */
    private Activity cutAndOpenStatistics(int frontCuts) {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        Activity brands = openCategory(classify, R.id.layout_phone);
        clickItem(brands.findViewById(R.id.grid_brand), "Apple");
        Activity models = next(brands);

        Activity backFilm = openVariant(models, "iPhone 15", R.id.bt_b, "iPhone 15-B");
        assertTrue(backFilm instanceof BackFilmCuttingActivity);
        cut(backFilm);
        back(backFilm, models);
        Activity front = openVariant(models, "iPhone 15", R.id.bt_a, "iPhone 15-A");
        for (int i = 0; i < frontCuts; i++) {
            cut(front);
        }
        back(front, models);
        back(models, brands);
        back(brands, classify);
        clickMeRow(classify, 2);
        return next(classify);
    }

    /** Cut button → the job reaches the cutter, which answers OK; then the 5 s repeat guard passes. */
    private void cut(Activity screen) {
        final int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.bt_cut);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts
                && screen.getString(R.string.show_state52).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void pickDate(Activity stats, int button, Calendar date) {
        click(stats, button);
        AlertDialog dialog = (AlertDialog) latestDialog();
        DatePicker picker = dialog.findViewById(R.id.core_date_picker);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The day view's rows as "brand|model|count". */
    private List<String> rows(Activity stats) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = stats.findViewById(R.id.list_show_brand);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_brand)).getText().toString().trim()
                    + "|" + ((TextView) row.findViewById(R.id.tv_model)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        return rows;
    }

    /** The values the chart draws over its points, left to right. */
    private List<String> monthPoints(View chart) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chart.getWidth() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The month labels sit lowest; the values are drawn above the points.
        float labelY = 0;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labelY = Math.max(labelY, drawn.getDrawnTextEvent(i).y);
        }
        TreeMap<Float, String> values = new TreeMap<>();
        int labels = 0;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            if (e.y == labelY) {
                labels++;
            } else {
                values.put(e.x, e.text);
            }
        }
        assertEquals(12, labels);
        return new ArrayList<>(values.values());
    }
}
