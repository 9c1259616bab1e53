package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixderex.util.ParmUtil;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import standin.cutter.CutterMachine;

/** The machine settings screens, each setting checked at the stand-in cutter. */
public class MachineSettingsTest extends AppDriver {
    private CutterMachine machine;

    @Before
    public void machine() {
        machine = cutter.getMachine();
    }

    /** Speed +/- and slider, jog X and Y with stop, reset and test cut reach the cutter. */
    @Test
    public void speedJogResetAndTestCutReachTheCutter() {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.bt_speed_add);
        waitUntil(() -> machine.speed == 310);
        assertEquals(classify.getString(R.string.speed) + "310", text(classify, R.id.tv_show_speed));
        click(classify, R.id.bt_speed_less);
        waitUntil(() -> machine.speed == 300);
        drag(classify.findViewById(R.id.sb_speed), 1f);
        waitUntil(() -> machine.speed == 1000);

        touch(classify.findViewById(R.id.ib_xadd), MotionEvent.ACTION_DOWN, 1, 1);
        waitUntil(() -> machine.jog == 1);
        touch(classify.findViewById(R.id.ib_xadd), MotionEvent.ACTION_UP, 1, 1);
        waitUntil(() -> machine.jog == 0);
        touch(classify.findViewById(R.id.ib_yless), MotionEvent.ACTION_DOWN, 1, 1);
        waitUntil(() -> machine.jog == 3);
        touch(classify.findViewById(R.id.ib_yless), MotionEvent.ACTION_UP, 1, 1);
        waitUntil(() -> machine.jog == 0);

        click(classify, R.id.bt_reset);
        waitUntil(() -> machine.resets == 1);
        click(classify, R.id.bt_test);
        waitUntil(() -> machine.testCuts == 1);
    }

    /** Home distance, reaction value, reaction off (with its password) and on reach the cutter. */
    @Test
    public void homeDistanceAndReactionReachTheCutter() {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        type(classify, R.id.ed_go_home, "3.5");
        click(classify, R.id.bt_send);
        waitUntil(() -> machine.home.equals("3.5"));
        assertEquals("3.5", new ParmUtil().getSharedPreferences(app, "homeDistance"));

        type(classify, R.id.ed_reaction, "80");
        click(classify, R.id.bt_send2);
        waitUntil(() -> machine.psc == 80);

        click(classify, R.id.cb_reaction_close);
        enterInDialog("1666");
        waitUntil(() -> machine.pscOn == 0);
        assertTrue(((CheckBox) classify.findViewById(R.id.cb_reaction_close)).isChecked());

        click(classify, R.id.cb_reaction_open);
        waitUntil(() -> machine.pscOn == 1 && machine.psc == 30);
        assertEquals("30", text(classify, R.id.ed_reaction));
    }

    /** Reaction off with a wrong password is told and changes nothing; out-of-range values are clamped. */
    @Test
    public void wrongReactionPasswordIsToldAndValuesAreClamped() {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.cb_reaction_close);
        enterInDialog("1234");
        waitForToast(classify.getString(R.string.error_incorrect_pass));
        assertTrue(((CheckBox) classify.findViewById(R.id.cb_reaction_open)).isChecked());

        type(classify, R.id.ed_reaction, "500");
        click(classify, R.id.bt_send2);
        type(classify, R.id.ed_go_home, "20");
        click(classify, R.id.bt_send);
        waitUntil(() -> machine.psc == 200 && machine.home.equals("12.0"));
        assertEquals(1, machine.pscOn);
        assertEquals("200", text(classify, R.id.ed_reaction));
        assertEquals("12.0", text(classify, R.id.ed_go_home));
    }

    /** LED off and on reach the cutter; the LED screen shows the cutter's colour and sets a new one. */
    @Test
    public void ledOnOffAndColourReachTheCutter() {
        machine.red = 10;
        machine.green = 20;
        machine.blue = 30;
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.cb_led_close);
        waitUntil(() -> !machine.ledOn);
        click(classify, R.id.cb_led_open);
        waitUntil(() -> machine.ledOn);

        click(classify, R.id.bt_send3);
        Activity led = next(classify);
        SeekBar red = led.findViewById(R.id.sb_r);
        SeekBar blue = led.findViewById(R.id.sb_b);
        waitUntil(() -> red.getProgress() == 10 && blue.getProgress() == 30);
        run(200);
        assertTrue(text(led, R.id.tv_g).endsWith("20"));

        drag(red, 1f);
        waitUntil(() -> machine.red == 255);
        assertEquals(20, machine.green);
        assertEquals(30, machine.blue);
    }

    /** The output options of the second settings screen are stored and shown again. */
    @Test
    public void outputOptionsAreStored() {
        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_set);
        click(classify, R.id.bt_next);
        Activity set2 = next(classify);
        int[] boxes = {R.id.sort, R.id.xmirror, R.id.ymirror, R.id.cb_cut_center};
        boolean[] before = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            before[i] = ((CheckBox) set2.findViewById(boxes[i])).isChecked();
            click(set2, boxes[i]);
        }
        type(set2, R.id.ed_ag, "0.3");
        type(set2, R.id.ed_cs, "0.8");
        click(set2, R.id.bt_ok);
        assertEquals("0.5", text(set2, R.id.ed_cs));
        ParmUtil parm = new ParmUtil();
        assertEquals(0.3, parm.getAgNum(), 0);
        assertEquals(0.5, parm.getCsNum(), 0);
        assertEquals(!before[0], parm.getSortOutState());
        assertEquals(!before[1], parm.getXmirrorState());
        assertEquals(!before[2], parm.getYmirrorState());
        assertEquals(!before[3], parm.getCentertShowState());

        back(set2, classify);
        click(classify, R.id.bt_next);
        Activity again = next(classify);
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(!before[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
        }
        assertEquals("0.3", text(again, R.id.ed_ag));
        assertEquals("0.5", text(again, R.id.ed_cs));
    }

    /** The reset dialog shows the cutter's id and bound user; a wrong password is told, the right one unbinds. */
    @Test
    public void resetDialogShowsIdAndUserAndUnbinds() {
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.bt_next);
        Activity set2 = next(classify);
        Dialog dialog = resetDialogWithUser(set2, "u1");
        assertEquals("ID:" + machine.id, text(dialog, R.id.tv_id));
        assertEquals(set2.getString(R.string.account) + "u1", text(dialog, R.id.tv_login_user));
        type(dialog, R.id.ed_pass, "000000");
        click(dialog.findViewById(R.id.bt_ok));
        waitForToast(set2.getString(R.string.show_state57));
        assertEquals("u1", machine.boundUser);

        dialog = resetDialogWithUser(set2, "u1");
        type(dialog, R.id.ed_pass, machine.resetPass);
        click(dialog.findViewById(R.id.bt_ok));
        waitForToast(set2.getString(R.string.show_state58));
        assertTrue(next(set2) instanceof LoginActivity);
        assertEquals("NULL", machine.boundUser);
    }

    /** Version and compensation are read, X/Y set and calibration change the cutter, the test pattern arrives whole. */
    @Test
    public void scaleIsReadSetCalibratedAndTestPatternArrivesWhole() throws IOException {
        machine.sx = 12;
        machine.sy = -5;
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        click(classify, R.id.bt_next);
        Activity set2 = next(classify);
        click(set2, R.id.layout_set_scale);
        Activity scale = next(set2);
        waitUntil(() -> text(scale, R.id.ed_sx_origin).equals("12") && text(scale, R.id.ed_sy_origin).equals("-5"));

        // 100 mm drawn as 99 at +12 gives +84; 100 mm drawn as 101 at -5 gives -67 (Y base of version x.y.0).
        type(scale, R.id.ed_x_theory, "100");
        type(scale, R.id.ed_x_origin, "99");
        click(scale, R.id.bt_set_x_scale);
        waitUntil(() -> machine.sx == 84);
        assertEquals("84", text(scale, R.id.ed_sx_new));
        type(scale, R.id.ed_y_theory, "100");
        type(scale, R.id.ed_y_origin, "101");
        click(scale, R.id.bt_set_y_scale);
        waitUntil(() -> machine.sy == -67);
        assertEquals(84, machine.sx);

        type(scale, R.id.ed_x_theory, "150");
        type(scale, R.id.ed_x_origin, "149.5");
        type(scale, R.id.ed_y_theory, "80");
        type(scale, R.id.ed_y_origin, "80.2");
        click(scale, R.id.bt_new_set);
        waitUntil(() -> machine.sx != 84 && machine.sy != -67
                && text(scale, R.id.ed_sx_origin).equals(String.valueOf(machine.sx))
                && text(scale, R.id.ed_sy_origin).equals(String.valueOf(machine.sy)));
        run(500); // the SXY reply's GETMODEL; follows 50 ms later

        click(scale, R.id.bt_test150);
        waitUntil(() -> machine.getLastJob() != null);
        String sent = appFile("file1");
        assertTrue(sent.startsWith("DSZ:") && sent.endsWith("@"));
        assertEquals(sent, machine.getLastJob());
    }

    /** About shows the app's and the cutter's version, type and user, sets the type; the instructions show. */
    @Test
    public void aboutShowsVersionsTypeAndUserAndSetsType() {
        machine.type = "150";
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        clickMeRow(classify, 7);
        Activity about = next(classify);
        waitUntil(() -> text(about, R.id.tv_bind_user).endsWith("u1"));
        assertEquals(about.getString(R.string.software_version) + "1.0", text(about, R.id.tv_soft_version));
        assertEquals(about.getString(R.string.machine_version) + machine.ver, text(about, R.id.tv_machine_version));
        assertEquals(about.getString(R.string.model) + ":150", text(about, R.id.tv_show_model));

        click(about, R.id.layout_show_model);
        waitUntil(() -> machine.type.equals("140"));
        assertEquals(about.getString(R.string.model) + ":140", text(about, R.id.tv_show_model));

        click(about, R.id.layout_data_details);
        Activity instructions = next(about);
        assertTrue(instructions instanceof InstructionsActivity);
        assertTrue(instructions.findViewById(R.id.tv_tip).isShown());
        assertFalse(text(instructions, R.id.tv_tip).isEmpty());
    }

    /**
     * Opens the reset dialog once the screen has the cutter's bound user (the dialog is built from
     * the replies to DEVID/GETUSER, which arrive after the screen opens); an earlier one is closed
     * with its cancel button and opened again, as a user would.
     */
    private Dialog resetDialogWithUser(final Activity set2, final String user) {
        final Dialog[] dialog = new Dialog[1];
        waitUntil(() -> {
            if (dialog[0] != null) {
                click(dialog[0].findViewById(R.id.bt_cancel));
            }
            click(set2, R.id.layout_reset_user);
            dialog[0] = latestDialog();
            return text(dialog[0], R.id.tv_bind_user).equals(set2.getString(R.string.bind_user) + user);
        });
        return dialog[0];
    }

    /** A finger put on the bar's thumb side and drawn to the given share of its width, then lifted. */
    private void drag(SeekBar bar, float share) {
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {bar.getPaddingLeft() + 1, x, x};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        run(100);
    }

}
