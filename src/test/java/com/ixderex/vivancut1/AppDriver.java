package com.ixderex.vivancut1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.ParmUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cutter.CutterServer;
import standin.server.VendorServer;

/**
 * Runs the app as Android would, from the manifest's launcher, against the stand-in vendor server
 * and the stand-in cutter on this machine. The app reaches the server through its own server
 * address setting (line 2). Each test class runs in its own JVM (surefire reuseForks=false); within
 * a class, newProcess() sets the app's session and link statics back to what a new process has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected VendorServer server;
    protected CutterServer cutter;
    protected File serverState;
    protected Context app;

    /** State the stand-in server starts from; a test may override it (e.g. to give a balance). */
    protected String serverStateJson() {
        return "{}";
    }

    @Before
    public void startStandIns() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        serverState = File.createTempFile("vendor", ".json");
        Files.write(serverState.toPath(), serverStateJson().getBytes(StandardCharsets.UTF_8));
        server = new VendorServer(0, serverState.getPath(), VendorServer.CATALOGUE);
        server.start();
        cutter = new CutterServer(0);
        cutter.start();
        ParmUtil getParam = new ParmUtil();
        getParam.setSharedPreferences(app, "line", "2");
        getParam.setSharedPreferences(app, "server_address", serverAddress());
    }

    @After
    public void stopStandIns() {
        server.stop();
        cutter.stop();
        serverState.delete();
    }

    /**
     * What a restart of the app leaves: the old process's link to the cutter closes with it, and its
     * session and link statics start again from their initial values.
     */
    protected void newProcess() throws IOException {
        if (ParmUtil.socket != null) {
            ParmUtil.socket.close();
        }
        if (ParmUtil.bTSocket != null) {
            ParmUtil.bTSocket.close();
        }
        ReceiverDevicesThread.getInstance().setHandler(null);
        ParmUtil.socket = null;
        ParmUtil.wifiIs = null;
        ParmUtil.wifiOs = null;
        ParmUtil.bTSocket = null;
        ParmUtil.bleIs = null;
        ParmUtil.bleOs = null;
        ParmUtil.device = null;
        ParmUtil.mBTAdapter = null;
        ParmUtil.isConnectWifi = false;
        ParmUtil.isConnectBle = false;
        ParmUtil.isNeedReconnect = true;
        ParmUtil.isChangeReconnect = true;
        ParmUtil.isGetAccoutSucc = false;
        ParmUtil.isNowMatchUser = true;
        ParmUtil.nowSpeed = "0";
        ParmUtil.nowForce = "0";
        ParmUtil.nowPsc = "0";
    }

    protected String serverAddress() {
        return "127.0.0.1:" + server.getPort() + "/php.cutter-a.example";
    }

    /** The launcher activity, started from the launch intent as Android starts it. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Returns to {@code to} from {@code from}, which has finished or is left by Back, with the lifecycle Android runs. */
    protected Activity back(Activity from, Activity to) {
        ActivityController<? extends Activity> leaving = controllers.get(from);
        if (!from.isFinishing()) {
            from.finish();
        }
        leaving.pause();
        controllers.get(to).restart().resume();
        leaving.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return to;
    }

    /** Starts the activity that {@code from} asked for, waiting for the request if needed. */
    protected Activity next(final Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Intents with no component (e.g. the permission request) are not screens of the app.
                do {
                    started[0] = shadowOf(from).getNextStartedActivity();
                } while (started[0] != null && started[0].getComponent() == null);
                return started[0] != null;
            }
        });
        ActivityController<? extends Activity> leaving = controllers.get(from);
        if (leaving != null) {
            leaving.pause();
        }
        Activity shown = start(started[0]);
        if (leaving != null) {
            leaving.stop();
            if (from.isFinishing()) {
                leaving.destroy();
            }
        }
        return shown;
    }

    /** From the start as a new user: agree to the privacy terms and log in → the main screen. */
    protected Activity loginFromStart(String user, String pass) {
        Activity login = next(launch());
        click(latestDialog().findViewById(R.id.btn_enter));
        type(login, R.id.logined_user, user);
        type(login, R.id.logined_pass, pass);
        click(login, R.id.login_login);
        return next(login);
    }

    /** On the main screen: Settings tab → Wi-Fi → the stand-in cutter → back on the main screen, the handshake done. */
    protected Activity connectWifi(Activity classify) {
        click(classify, R.id.id_tab_set);
        click(classify, R.id.bt_wifi);
        final Activity wifi = next(classify);
        type(wifi, R.id.ed_ip, "127.0.0.1");
        type(wifi, R.id.ed_port, String.valueOf(cutter.getPort()));
        click(wifi, R.id.bt_ok);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return wifi.isFinishing();
            }
        });
        back(wifi, classify);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ParmUtil.isConnectWifi && ParmUtil.user.equals(cutter.getMachine().boundUser);
            }
        });
        run(600); // the home-distance query follows the YES
        return classify;
    }

    /** Runs the main looper (and lets the app's worker threads run) until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
    }

    /** Lets the app run for a while (clock and worker threads). */
    protected void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** The app's clock goes on with the real one, so its timers and the worker threads keep pace. */
    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected void waitForToast(final String text) {
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
