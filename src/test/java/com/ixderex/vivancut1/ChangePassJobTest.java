package com.ixderex.vivancut1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J25: a new password is stored by the server, ends the session, and is the one the next login takes. */
public class ChangePassJobTest extends AppDriver {

    @Test
    public void newPasswordIsStoredByTheServerAndTheNextStartLogsInWithIt() throws Exception {
        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_me);
        click(classify.findViewById(R.id.ll_root).findViewWithTag(5));
        Activity change = next(classify);
        type(change, R.id.ed_change_pass, "n1");
        type(change, R.id.ed_change_passok, "n2");
        click(change, R.id.bt_ok);
        waitForToast(app.getString(R.string.show_state70));

        type(change, R.id.ed_change_pass, "n2");
        click(change, R.id.bt_ok);
        waitForToast(app.getString(R.string.show_state76));
        String state = new String(Files.readAllBytes(serverState.toPath()), StandardCharsets.UTF_8);
        assertTrue(state.contains("\"pass\":\"n2\""));
        assertFalse(state.contains("\"token\""));

        Activity login = next(launch());
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.logined_user, "u1");
        type(login, R.id.logined_pass, "n2");
        click(login, R.id.login_login);
        assertTrue(next(login) instanceof ClassifyActivity);
    }
}
