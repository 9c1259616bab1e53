package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixderex.util.ParmUtil;

import org.junit.Test;

/** J28: log out goes to Login, and so does the next start. */
public class LogOutJobTest extends AppDriver {

    @Test
    public void logOutGoesToLoginAndTheNextStartToo() {
        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_me);
        click(classify, R.id.bt_out_login);
        click(latestDialog().findViewById(R.id.positiveButton));
        assertTrue(next(classify) instanceof LoginActivity);
        assertTrue(classify.isFinishing());
        assertEquals("0", new ParmUtil().getSharedPreferences(app, "token"));
        assertTrue(next(launch()) instanceof LoginActivity);
    }
}
