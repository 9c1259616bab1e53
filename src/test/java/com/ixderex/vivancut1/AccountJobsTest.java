/*
 * Drives the app's account screens end to end through AppDriver, against a local VendorServer
 * whose saved state the tests read back. The login test checks that the token saved in shared
 * preferences matches the server's. It then uses newProcess() and launch() to restart the app: the
 * session resumes while the token is valid and ends on Login once loginElsewhere replaces it.
 * Registration tests read the captcha answer from the server's private map, so openRegister,
 * askCaptcha and enterInDialog must run in that order.
 */
package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.ixderex.util.ParmUtil;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import standin.server.VendorServer;

/** Logging in, resuming the session, registering and the Me tab, against the stand-in vendor server. */
public class AccountJobsTest extends AppDriver {

    @Override
    protected int startingBalance(String user) {
        // Every user starts with a balance of 3, which the Me tab test expects to see as the
        // usable amount.
        return 3;
    }

    @Test
    public void loginStoresTokenAndLaterStartsResumeOrEndTheSession() throws Exception {
        // A blank user name is refused with a toast, and the same login screen is reused for the
        // valid attempt.
        Activity login = submitLogin("  ", "p1");
        waitForToast(login.getString(R.string.tip_user_pass_not_empty));

        type(login, R.id.logined_user, "u1");
        click(login, R.id.login_login);
        Activity classify = next(login);
        assertTrue(classify instanceof ClassifyActivity);
        assertTrue(classify.findViewById(R.id.layout_phone).isShown());
        String token = serverUser("u1").getString("token");
        assertEquals(token, new ParmUtil().getSharedPreferences(app, "token"));

        // A later start asks getUserMoney with the saved token and goes straight to the main screen.
        waitUntil(() -> ParmUtil.isGetAccoutSucc); // the first session has settled
        // newProcess resets the session statics, so the first session's account request has to
        // finish before it runs.
        newProcess();
        assertTrue(next(launch()) instanceof ClassifyActivity);

        // Once the server no longer knows the token, a start ends on Login.
        loginElsewhere("u1", "p1");
        newProcess();
        assertTrue(next(launch()) instanceof LoginActivity);
    }

    @Test
    public void meTabShowsAccountAndBalance() {
        Activity classify = loginFromStart("u1", "p1");
        // The Me tab texts are checked only after the account request has succeeded.
        waitUntil(() -> ParmUtil.isGetAccoutSucc);
        click(classify, R.id.id_tab_me);
        assertEquals(classify.getString(R.string.account) + "u1", text(classify, R.id.tv_account));
        assertEquals(classify.getString(R.string.usable) + "3" + classify.getString(R.string.show_state46),
                text(classify, R.id.tv_usable));
    }

    @Test
    public void registerShowsServerCaptchaTellsWrongAnswerAndRefusesTheKey() throws Exception {
        Activity register = openRegister();
        type(register, R.id.ed_user, "u2");
        type(register, R.id.ed_name, "Ann");
        type(register, R.id.ed_phone, "5550100");
        // The server refuses this 16-character key later, at the toast checked after the correct
        // captcha.
        type(register, R.id.ed_key, "ABCDEFGHIJKLMNOP");
        type(register, R.id.ed_pass, "p2");
        type(register, R.id.ed_passok, "p2");

        Dialog captcha = askCaptcha(register);
        assertNotNull(((ImageView) captcha.findViewById(R.id.ItemImage)).getDrawable());
        // The answer "x" never matches the server's digits, so the wrong-code toast shows.
        enterInDialog("x");
        waitForToast(register.getString(R.string.error_incorrect_verification_code));

        // captchaDigits asserts that the server holds exactly one captcha at this point.
        askCaptcha(register);
        enterInDialog(captchaDigits());
        waitForToast(register.getString(R.string.error_register_code_unexit));
        // Refusing the key leaves the register screen open, and the user "u2" is never written to
        // the saved state.
        assertFalse(register.isFinishing());
        assertFalse(serverStateText().contains("\"u2\""));
    }

    @Test
    public void scanButtonReturnsTheScannedTextIntoTheKeyField() {
        Activity register = openRegister();
        click(register, R.id.bt_scan);
        Activity scanner = next(register);
        type(scanner, R.id.et_capture_text, "0123456789ABCDEF");
        click(scanner, R.id.bt_capture_ok);
        // The scanner's result code and intent are handed to the register screen by hand before
        // back() resumes it.
        shadowOf(register).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        back(scanner, register);
        assertEquals("0123456789ABCDEF", text(register, R.id.ed_key));
    }

    private Activity openRegister() {
        Activity login = next(launch());
        // This taps the enter button on the privacy dialog, as submitLogin does.
        click(latestDialog().findViewById(R.id.btn_enter));
        click(login, R.id.login_register);
        return next(login);
    }

    /** Taps Register and waits for the captcha dialog the server's reply opens. */
    private Dialog askCaptcha(Activity register) {
        // Remembering the previous dialog lets the wait tell a newly opened captcha dialog apart
        // from one already shown, such as the first captcha on a second request.
        final Dialog before = latestDialog();
        click(register, R.id.bt_register);
        waitUntil(() -> latestDialog() != before && latestDialog().findViewById(R.id.ItemImage) != null
                && latestDialog().isShowing());
        return latestDialog();
    }

    /** The digits the server drew into the captcha picture shown (what the user reads off it). */
    @SuppressWarnings("unchecked")
    private String captchaDigits() throws Exception {
        // Reflection reads the server's private captchas map, and the read is done while holding
        // the server's monitor.
        Field f = VendorServer.class.getDeclaredField("captchas");
        f.setAccessible(true);
        synchronized (server) {
            Map<String, String> captchas = (Map<String, String>) f.get(server);
            assertEquals(1, captchas.size());
            return captchas.values().iterator().next();
        }
    }
}
