package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J23: the consumables row asks its password; the code is checked by the app, then by the server. */
public class RechargeJobTest extends AppDriver {

    /** Taps the consumables row of the Me tab and answers its password dialog. */
    private void openWithPassword(Activity classify, String pass) {
        click(classify.findViewById(R.id.ll_root).findViewWithTag(1));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(pass);
        click(dialog.findViewById(R.id.negativeButton));
    }

    @Test
    public void rechargeAsksItsPasswordChecksTheCodeAndShowsTheServerRefusal() throws Exception {
        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_me);
        openWithPassword(classify, "51");
        waitForToast(app.getString(R.string.error_incorrect_pass));
        assertNull(shadowOf(classify).getNextStartedActivity());

        openWithPassword(classify, "52");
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
        assertTrue(new String(Files.readAllBytes(serverState.toPath()), StandardCharsets.UTF_8).contains("\"money\":0"));
    }
}
