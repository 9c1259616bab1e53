/*
 * Drives the app from a fresh launch through AppDriver's helpers, and every test begins with
 * startToLogin, which goes through the splash to the login screen. The privacy dialog shown there
 * is read through its two clickable spans and its enter and exit buttons, and the consent is
 * checked in SPUtil under "sp_privacy". The language dialog's list positions pick the locale of
 * the login screen that follows. The line spinner and the address dialog are checked through
 * ParmUtil's line type and input address, and a login is then sent to that address.
 */
package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.webkit.WebView;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixderex.util.ParmUtil;
import com.ixderex.util.SPUtil;

import org.junit.Test;

/** The start, the privacy consent and terms pages, the language, the server line and address. */
public class EntryJobsTest extends AppDriver {

    /** Splash shows its layout and, after its fade, opens Login when no session is saved. */
    private Activity startToLogin() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void startOpensLoginWithoutSession() {
        Activity login = startToLogin();
        assertTrue(login.findViewById(R.id.login_login).isShown());
    }

    @Test
    public void privacyConsentIsAskedUntilAgreedAndLinksOpenPages() {
        Activity login = startToLogin();
        Dialog privacy = latestDialog();
        assertTrue(privacy.isShowing());
        TextView tips = privacy.findViewById(R.id.tv_privacy_tips);
        // The consent text holds exactly two links: the first opens the terms page, the second the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(tips);
        Activity terms = next(login);
        assertTrue(terms instanceof TermsActivity);
        android.view.ViewGroup page = terms.findViewById(R.id.web_view_container);
        // The terms page puts its WebView as the container's first child and loads the bundled
        // asset from there.
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        links[1].onClick(tips);
        assertTrue(next(login) instanceof PrivacyPolicyActivity);

        click(privacy.findViewById(R.id.btn_enter));
        assertFalse(privacy.isShowing());
        assertTrue(SPUtil.getBoolean(login, "sp_privacy", false));
        // Once consent is stored, a second launch must show no new dialog, so the latest dialog
        // stays this same object.
        Dialog before = latestDialog();
        startToLogin();
        assertEquals(before, latestDialog());
    }

    @Test
    public void exitClosesTheApp() {
        Activity login = startToLogin();
        click(latestDialog().findViewById(R.id.btn_exit));
        assertTrue(login.isFinishing());
        // Exiting finishes the login screen without storing consent, so the dialog would be asked
        // again.
        assertFalse(SPUtil.getBoolean(login, "sp_privacy", false));
    }

    @Test
    public void chosenLanguageIsStoredAndShown() {
        Activity login = startToLogin();
        click(latestDialog().findViewById(R.id.btn_enter));
        click(login, R.id.bt_language);
        ListView list = latestDialog().findViewById(R.id.list_lg);
        // Each choice opens a new login screen. Position 0 gives "zh" and position 2 gives "en".
        shadowOf(list).performItemClick(0);
        Activity chinese = next(login);
        assertEquals("zh", chinese.getResources().getConfiguration().getLocales().get(0).getLanguage());
        String zhLogin = text(chinese, R.id.login_login);

        click(chinese, R.id.bt_language);
        shadowOf((ListView) latestDialog().findViewById(R.id.list_lg)).performItemClick(2);
        Activity english = next(chinese);
        // A changed login button text shows the English resources are in use, not only the locale
        // tag.
        assertNotEquals(zhLogin, text(english, R.id.login_login));
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());

        click(english, R.id.bt_language);
        shadowOf((ListView) latestDialog().findViewById(R.id.list_lg)).performItemClick(7); // Spanish
        assertEquals("es", next(english).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void lineAndServerAddressBecomeTheRequestBase() {
        Activity login = startToLogin();
        click(latestDialog().findViewById(R.id.btn_enter));
        Spinner line = login.findViewById(R.id.spinnerLine);
        line.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, new ParmUtil().getTypeLine());

        click(login, R.id.layout_input);
        // An empty address is refused with a toast and leaves the line at 1.
        enterInDialog("");
        waitForToast(login.getString(R.string.tip_input_empty));
        assertEquals(1, new ParmUtil().getTypeLine());

        click(login, R.id.layout_input);
        enterInDialog(serverAddress());
        assertEquals(2, new ParmUtil().getTypeLine());
        assertEquals("http://" + serverAddress(), new ParmUtil().getInputServerAddress());
        // A login then goes to the stand-in at that address and comes back refused for an empty pass.
        type(login, R.id.logined_user, "u1");
        type(login, R.id.logined_pass, "");
        click(login, R.id.login_login);
        waitForToast(login.getString(R.string.tip_user_pass_not_empty));
    }
}
