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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Steps the custom-shape jobs share (J21, J22): from the start, logged in with the cutter connected,
 * Home tab → Custom tile → a shape screen; force and test; cut paid and unpaid; the saved sizes.
 */
public abstract class CustomShapeSteps extends AppDriver {

    /** u1's balance pays for one cut: the first is paid, the next is refused as unpaid. */
    @Override
    protected String serverStateJson() {
        return "{\"users\":{\"u1\":{\"pass\":\"p1\",\"money\":1}}}";
    }

    /** Logged in, cutter connected: Home tab → Custom tile → the shape list. */
    protected Activity openCustom() {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.id_tab_home);
        click(classify, R.id.layout_custom);
        Activity custom = next(classify);
        assertTrue(custom instanceof CustomPLT1Activity);
        return custom;
    }

    /** The shape list → the shape's tile. */
    protected Activity openShape(Activity custom, int tile) {
        click(custom, tile);
        return next(custom);
    }

    protected Activity openShape(int tile) {
        return openShape(openCustom(), tile);
    }

    /** Types a size and checks the picture's label shows it. */
    protected void enter(Activity shape, int field, String value, int label, String shown) {
        type(shape, field, value);
        assertEquals(shown, text(shape, label));
    }

    /** The machine's force is shown; +10, a typed force and the test cut reach the cutter. */
    protected void forceAndTest(final Activity shape) {
        waitUntil(() -> text(shape, R.id.ed_force).equals("280"));
        click(shape, R.id.bt_force_add);
        waitUntil(() -> cutter.getMachine().force == 290);
        waitUntilScreenFree(); // force and test lock the screen for a while
        click(shape, R.id.ed_force);
        Dialog input = latestDialog();
        ((TextView) input.findViewById(R.id.ed_in_force)).setText("300");
        click(input.findViewById(R.id.bt_ok));
        waitUntil(() -> cutter.getMachine().force == 300);
        assertEquals("300", text(shape, R.id.ed_force));
        waitUntilScreenFree();
        click(shape, R.id.bt_test);
        waitUntil(() -> cutter.getMachine().testCuts == 1);
        waitUntilScreenFree();
    }

    /** Cut → the confirm dialog names the sizes → OK. */
    protected void cutAndConfirm(Activity shape, String sizes) {
        click(shape, R.id.bt_cut);
        Dialog confirm = latestDialog();
        String message = ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString();
        assertTrue(message, message.contains(sizes));
        click(confirm.findViewById(R.id.positiveButton));
    }

    /**
     * Paid: the outline the app wrote to files/file1 reaches the cutter whole, OK is shown and the
     * sizes are saved under {@code name}. Returns the job the cutter got.
     */
    protected String cutPaidAndSave(Activity shape, String sizes, String name) throws Exception {
        cutAndConfirm(shape, sizes);
        waitForToast(shape.getString(R.string.cut_complete));
        String job = cutter.getMachine().getLastJob();
        assertEquals(new String(Files.readAllBytes(new File(shape.getFilesDir(), "file1").toPath())), job);
        Dialog save = latestDialog();
        assertEquals(shape.getString(R.string.save_cut_data_tip), ((TextView) save.findViewById(R.id.tv_message)).getText().toString());
        click(save.findViewById(R.id.positiveButton));
        Dialog naming = latestDialog();
        ((TextView) naming.findViewById(R.id.edittext)).setText(name);
        click(naming.findViewById(R.id.negativeButton));
        waitUntilScreenFree();
        return job;
    }

    /** Unpaid (the balance is spent): the insufficient-downloads message, nothing new at the cutter. */
    protected void cutUnpaid(Activity shape, String sizes, String paidJob) {
        // Confirming a cut is refused for 5 s after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        cutAndConfirm(shape, sizes);
        waitForToast(shape.getString(R.string.error_insufficient_downloads));
        // The cutter keeps a new String for every job it gets.
        assertSame(paidJob, cutter.getMachine().getLastJob());
        waitUntilScreenFree();
    }

    /** No wait, send or other dialog is left over the screen: the user can go on. */
    private void waitUntilScreenFree() {
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * The saved sizes are in custom_name and the record list names them; picking them refills the
     * field; Clear empties the list and the file.
     */
    protected void recallAndClear(Activity shape, String name, int field, String value) throws Exception {
        File saved = new File(shape.getFilesDir(), "custom_name");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("\"name\":\"" + name + "\""));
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
}
