package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * From the start, logged in with the cutter connected, Home tab → Custom tile → a shape
 * screen; force and test; cut paid and unpaid; the saved sizes; the sizes each screen refuses.
 */
public class CustomShapeCutTest extends AppDriver {

    /** u1's balance pays for one cut: the first is paid, the next is refused as unpaid. */
    @Override
    protected int startingBalance(String user) {
        return 1;
    }

    /** A rectangle from its width and height. */
    @Test
    public void cutsARectangleAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(openCustom(), R.id.layout_rectangle);
        enter(shape, R.id.ed_width, "70", R.id.tv_show_width, "W = 70 mm");
        enter(shape, R.id.ed_height, "50", R.id.tv_show_height, "H = 50 mm");
        cutsAndKeeps(shape, "W=70mm   H=50mm", "label", R.id.ed_height, "50.0");
    }

    /** A rounded rectangle from its width, height and corner radius. */
    @Test
    public void cutsARoundedRectangleAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(openCustom(), R.id.layout_rounded_rectangle);
        enter(shape, R.id.ed_width, "80", R.id.tv_show_width, "W = 80 mm");
        enter(shape, R.id.ed_height, "40", R.id.tv_show_height, "H = 40 mm");
        enter(shape, R.id.ed_radius, "10", R.id.tv_show_radius, "R = 10 mm");
        cutsAndKeeps(shape, "W=80mm   H=40mm\r\n\r\nR=10mm", "card", R.id.ed_radius, "10.0");
    }

    /** A trapezoid from its top and bottom lengths and its height. */
    @Test
    public void cutsATrapezoidAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(openCustom(), R.id.layout_trapezoid);
        enter(shape, R.id.ed_top_lenth, "40", R.id.tv_show_top, "TOP_L = 40 mm");
        enter(shape, R.id.ed_buttom_lenth, "60", R.id.tv_show_buttom, "BOT_L = 60 mm");
        enter(shape, R.id.ed_height, "30", R.id.tv_show_height, "H = 30 mm");
        cutsAndKeeps(shape, "TOP_L=40mm   BOT_L=60mm\r\n\r\nH=30mm", "lid", R.id.ed_top_lenth, "40.0");
    }

    /** A bangs-notch screen shape from its outline, corner radius and notch sizes. */
    @Test
    public void cutsABangsShapeAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(openCustom(), R.id.layout_bangs);
        enter(shape, R.id.ed_width, "70", R.id.tv_width, "W2 = 70 mm");
        enter(shape, R.id.ed_height, "140", R.id.tv_height, "H2 = 140 mm");
        enter(shape, R.id.ed_radius, "8", R.id.tv_radius, "R = 8 mm");
        enter(shape, R.id.ed_notch_width, "30", R.id.tv_notch_width, "W1 = 30 mm");
        cutsAndKeeps(shape, "W1=30mm   H1=6mm\r\n\r\nW2=70mm   H2=140mm\r\n\r\nR=8mm", "notch", R.id.ed_notch_width, "30.0");
    }

    /** A drop-notch screen shape from its outline, corner radius and notch sizes. */
    @Test
    public void cutsADropShapeAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(openCustom(), R.id.layout_drop_shape);
        enter(shape, R.id.ed_width, "70", R.id.tv_width, "W2 = 70 mm");
        enter(shape, R.id.ed_height, "140", R.id.tv_height, "H2 = 140 mm");
        enter(shape, R.id.ed_radius, "8", R.id.tv_radius, "R = 8 mm");
        enter(shape, R.id.ed_notch_width, "10", R.id.tv_notch_width, "W1 = 10 mm");
        cutsAndKeeps(shape, "W1=10mm   H1=6mm\r\n\r\nW2=70mm   H2=140mm\r\n\r\nR=8mm", "drop", R.id.ed_width, "70.0");
    }

    /** A circle from its radius. */
    @Test
    public void cutsACircleAndKeepsItsRadius() throws Exception {
        Activity shape = openShape(openCustom(), R.id.layout_circle);
        enter(shape, R.id.ed_radius, "25", R.id.tv_show_radius, "R = 25 mm");
        cutsAndKeeps(shape, "R=25mm", "coaster", R.id.ed_radius, "25.0");
    }

    /** Each shape screen tells a size it refuses, and no cut is offered. */
    @Test
    public void refusedSizesAreTold() {
        Activity custom = openCustom();

        Activity shape = openShape(custom, R.id.layout_rounded_rectangle);
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_width, "80");
        type(shape, R.id.ed_height, "40");
        type(shape, R.id.ed_radius, "21"); // over half the height
        refused(shape, R.string.custom_tip);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_rectangle);
        type(shape, R.id.ed_width, "70");
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_height, "50");
        type(shape, R.id.ed_width, ""); // a size cleared after a whole outline was made
        refused(shape, R.string.tip_input_empty);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_trapezoid);
        type(shape, R.id.ed_top_lenth, "40");
        type(shape, R.id.ed_buttom_lenth, "60");
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_height, "30");
        type(shape, R.id.ed_top_lenth, ".");
        refused(shape, R.string.tip_input_empty);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_drop_shape);
        type(shape, R.id.ed_width, "70");
        type(shape, R.id.ed_height, "140");
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_radius, "8");
        type(shape, R.id.ed_notch_width, "4"); // narrower than the two bottom radii
        refused(shape, R.string.custom_tip2);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_bangs);
        type(shape, R.id.ed_width, "70");
        type(shape, R.id.ed_height, "10");
        type(shape, R.id.ed_radius, "8"); // over half the height
        type(shape, R.id.ed_notch_width, "30");
        refused(shape, R.string.custom_tip2);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_circle);
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_radius, "0");
        refused(shape, R.string.custom_tip2);
    }

    /** Logged in, cutter connected: Home tab → Custom tile → the shape list. */
    private Activity openCustom() {
        Activity custom = openCategory(connectWifi(loginFromStart("u1", "p1")), R.id.layout_custom);
        assertTrue(custom instanceof CustomPLT1Activity);
        return custom;
    }

    /** The shape list → the shape's tile. */
    private Activity openShape(Activity custom, int tile) {
        click(custom, tile);
        return next(custom);
    }

    /** Types a size and checks the picture's label shows it. */
    private void enter(Activity shape, int field, String value, int label, String shown) {
        type(shape, field, value);
        assertEquals(shown, text(shape, label));
    }

    /**
     * Force and test reach the cutter; the first cut is paid and its sizes saved under {@code name},
     * the next is refused as unpaid; the saved sizes refill {@code field} with {@code value}.
     */
    private void cutsAndKeeps(Activity shape, String sizes, String name, int field, String value) throws Exception {
        forceAndTest(shape);
        String job = cutPaidAndSave(shape, sizes, name);
        cutUnpaid(shape, sizes, job);
        recallAndClear(shape, name, field, value);
    }

    /** The machine's force is shown; +10, a typed force, +10 from it and the test cut reach the cutter. */
    private void forceAndTest(final Activity shape) {
        waitUntil(() -> text(shape, R.id.ed_force).equals("280"));
        click(shape, R.id.bt_force_add);
        waitUntil(() -> cutter.getMachine().force == 290);
        waitUntilScreenFree(); // force and test lock the screen for a while
        click(shape, R.id.ed_force);
        Dialog input = latestDialog();
        type(input, R.id.ed_in_force, "300");
        click(input.findViewById(R.id.bt_ok));
        waitUntil(() -> cutter.getMachine().force == 300);
        assertEquals("300", text(shape, R.id.ed_force));
        waitUntilScreenFree();
        // + steps from the typed force; leaving the screen during the lock-out still ends it.
        click(shape, R.id.bt_force_add);
        leaveAndReturn(shape, 3500);
        waitUntil(() -> cutter.getMachine().force == 310);
        waitUntilScreenFree();
        click(shape, R.id.bt_test);
        waitUntil(() -> cutter.getMachine().testCuts == 1);
        waitUntilScreenFree();
    }

    /** Cut → the confirm dialog names the sizes → OK. */
    private void cutAndConfirm(Activity shape, String sizes) {
        click(shape, R.id.bt_cut);
        Dialog confirm = latestDialog();
        String message = text(confirm, R.id.tv_message);
        assertTrue(message, message.contains(sizes));
        click(confirm.findViewById(R.id.positiveButton));
    }

    /**
     * Paid: the outline the app wrote to files/file1 reaches the cutter whole, OK is shown and the
     * sizes are saved under {@code name}. Returns the job the cutter got.
     */
    private String cutPaidAndSave(Activity shape, String sizes, String name) throws Exception {
        cutAndConfirm(shape, sizes);
        waitForToast(shape.getString(R.string.cut_complete));
        String job = cutter.getMachine().getLastJob();
        assertEquals(appFile("file1"), job);
        Dialog save = latestDialog();
        assertEquals(shape.getString(R.string.save_cut_data_tip), text(save, R.id.tv_message));
        click(save.findViewById(R.id.positiveButton));
        enterInDialog(name);
        waitUntilScreenFree();
        return job;
    }

    /** Unpaid (the balance is spent): the insufficient-downloads message, nothing new at the cutter. */
    private void cutUnpaid(Activity shape, String sizes, String paidJob) {
        // Confirming a cut is refused for 5 s after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        cutAndConfirm(shape, sizes);
        waitForToast(shape.getString(R.string.error_insufficient_downloads));
        // The cutter keeps a new String for every job it gets.
        assertSame(paidJob, cutter.getMachine().getLastJob());
        waitUntilScreenFree();
    }

    /**
     * The saved sizes are in custom_name and the record list names them; picking them refills the
     * field; Clear empties the list and the file.
     */
    private void recallAndClear(Activity shape, String name, int field, String value) throws Exception {
        File saved = new File(shape.getFilesDir(), "custom_name");
        assertTrue(appFile("custom_name").contains("\"name\":\"" + name + "\""));
        type(shape, field, "");
        click(shape, R.id.layout_record);
        ListView list = ((AlertDialog) latestDialog()).getListView();
        assertEquals(1, list.getCount());
        assertEquals(name, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals(value, text(shape, field));

        click(shape, R.id.layout_record);
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        ShadowToast.reset();
        click(shape, R.id.layout_record);
        assertEquals(shape.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
    }

    /** Cut shows the tip and no confirm dialog. */
    private void refused(Activity shape, int tip) {
        Dialog before = latestDialog();
        ShadowToast.reset();
        click(shape, R.id.bt_cut);
        assertEquals(shape.getString(tip), ShadowToast.getTextOfLatestToast());
        assertSame(before, latestDialog());
    }
}
