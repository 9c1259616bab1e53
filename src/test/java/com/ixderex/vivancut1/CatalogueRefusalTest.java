package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J6 refused: a sync the server refuses shows the server's error (its own JVM: the sync runs once per process). */
public class CatalogueRefusalTest extends AppDriver {

    @Test
    public void syncWithATokenEndedElsewhereShowsTheServersError() throws Exception {
        final Activity login = next(launch());
        click(latestDialog().findViewById(R.id.btn_enter));
        type(login, R.id.logined_user, "u1");
        type(login, R.id.logined_pass, "p1");
        click(login, R.id.login_login);
        waitUntil(login::isFinishing);
        loginElsewhere("u1", "p1");
        Activity classify = next(login);
        waitForToast(classify.getString(R.string.error_long_distance_login));
    }

    /** The same account signs in on another phone, which ends this phone's token. */
    private void loginElsewhere(String user, String pass) throws Exception {
        URL url = new URL("http://" + serverAddress() + "/appapi/v1.user/login");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user=" + user + "&pass=" + pass + "&version=1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(100, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getInt("code"));
    }
}
