package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonParmUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RedPltFileToPoint;

import org.json.JSONException;
import org.json.JSONObject;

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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cutter.CutterServer;
import standin.server.VendorServer;

/**
 * Runs the app as Android would, from the manifest's launcher, against the stand-in vendor server
 * and the stand-in cutter on this machine. The app reaches the server through its own server
 * address setting (line 2). Each test class runs in its own JVM (surefire reuseForks=false); within
 * a class, newProcess() sets the app's session and link statics back to what a new process has, and
 * what the app has under way when a test ends is finished within that test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected VendorServer server;
    protected CutterServer cutter;
    protected File serverState;
    protected Application app;

    /** State the stand-in server starts from; a test may override it. */
    protected String serverStateJson() {
        return "{}";
    }

    /** The balance the stand-in server gives a user before any cut; a test that cuts overrides it. */
    protected int startingBalance(String user) {
        return 0;
    }

    @Before
    public void startStandIns() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        serverState = File.createTempFile("vendor", ".json");
        Files.write(serverState.toPath(), serverStateJson().getBytes(StandardCharsets.UTF_8));
        server = new VendorServer(0, serverState.getPath(), VendorServer.CATALOGUE) {
            @Override
            protected int startingBalance(String user) {
                return AppDriver.this.startingBalance(user);
            }
        };
        server.start();
        cutter = new CutterServer(0);
        cutter.start();
        ParmUtil getParam = new ParmUtil();
        getParam.setSharedPreferences(app, "line", "2");
        getParam.setSharedPreferences(app, "server_address", serverAddress());
    }

    /**
     * The app's work under way (replies of the stand-ins, the cutter link's reader) ends and is
     * handled within the test, so nothing of it reaches the next test of the class.
     */
    @After
    public void stopStandIns() throws IOException {
        cutter.stop();
        closeLinks();
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) CommonParmUtil.mExecutorService;
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pool.getActiveCount() == 0;
            }
        });
        server.stop();
        serverState.delete();
    }

    private void closeLinks() throws IOException {
        if (ParmUtil.socket != null) {
            ParmUtil.socket.close();
        }
        if (ParmUtil.bTSocket != null) {
            ParmUtil.bTSocket.close();
        }
    }

    /**
     * What a restart of the app leaves: the old process's link to the cutter closes with it, and its
     * session and link statics start again from their initial values.
     */
    protected void newProcess() throws IOException {
        closeLinks();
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
        // FileProvider keeps the folders of the first app data folder it met; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ParmUtil.selectPicUrl = "";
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

    /** The user leaves {@code shown} for another app for {@code ms} and comes back to it. */
    protected void leaveAndReturn(Activity shown, long ms) {
        leave(shown);
        run(ms);
        comeBack(shown);
    }

    /** The user leaves {@code shown} for another app. */
    protected void leave(Activity shown) {
        controllers.get(shown).pause().stop();
    }

    /** The user comes back to {@code shown} from another app. */
    protected void comeBack(Activity shown) {
        controllers.get(shown).restart().resume();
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

    /** No screen is started from {@code from} (an intent without a component, like the permission request, is none). */
    protected void assertNoScreenStarted(Activity from) {
        Intent started;
        while ((started = shadowOf(from).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    /** From the start as a new user: agree to the privacy terms, fill in user and password, tap Log in; the login screen. */
    protected Activity submitLogin(String user, String pass) {
        Activity login = next(launch());
        click(latestDialog().findViewById(R.id.btn_enter));
        type(login, R.id.logined_user, user);
        type(login, R.id.logined_pass, pass);
        click(login, R.id.login_login);
        return login;
    }

    /** From the start as a new user: agree to the privacy terms and log in → the main screen. */
    protected Activity loginFromStart(String user, String pass) {
        return next(submitLogin(user, pass));
    }

    /** The same account signs in on another phone, which ends this phone's token. */
    protected void loginElsewhere(String user, String pass) throws IOException, JSONException {
        URL url = new URL("http://" + serverAddress() + "/appapi/v1.user/login");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user=" + user + "&pass=" + pass + "&version=1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(100, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getInt("code"));
    }

    /** The stand-in server's saved state (users, tokens, cut ledger). */
    protected String serverStateText() throws IOException {
        return new String(Files.readAllBytes(serverState.toPath()), StandardCharsets.UTF_8);
    }

    /** A user as the stand-in server keeps it: pass, token. */
    protected JSONObject serverUser(String name) throws IOException, JSONException {
        return new JSONObject(serverStateText()).getJSONObject("users").getJSONObject(name);
    }

    /** The text of a file in the app's files folder. */
    protected String appFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** On the main screen: Settings tab → Wi-Fi → the stand-in cutter's address → OK → back on the main screen. */
    protected void joinWifi(Activity classify) {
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
    }

    /** As joinWifi, then the handshake done: the cutter bound to the user. */
    protected Activity connectWifi(Activity classify) {
        joinWifi(classify);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ParmUtil.isConnectWifi && ParmUtil.user.equals(cutter.getMachine().boundUser);
            }
        });
        run(600); // the home-distance query follows the YES
        return classify;
    }

    /** On the main screen: Home tab → the category's tile (e.g. {@code R.id.layout_phone}) → its brand list. */
    protected Activity openCategory(Activity classify, int tile) {
        click(classify, R.id.id_tab_home);
        click(classify, tile);
        return next(classify);
    }

    /** On the main screen: Home tab → Phone tile → the brand → its model list. */
    protected Activity openBrand(Activity classify, String brand) {
        Activity brands = openCategory(classify, R.id.layout_phone);
        clickItem(brands.findViewById(R.id.grid_brand), brand);
        return next(brands);
    }

    /**
     * Model list → the model → the film type ({@code R.id.bt_a} front, {@code R.id.bt_b} back) →
     * the variant (for a front film the size dialog confirmed) → its cut screen.
     */
    protected Activity openVariant(Activity models, String model, int type, String variant) {
        clickItem(models.findViewById(R.id.listView1), model);
        Activity variants = next(models);
        click(variants, type);
        clickItem(variants.findViewById(R.id.gridview), variant);
        if (type == R.id.bt_a) {
            click(latestDialog().findViewById(R.id.bt_ok));
        }
        return next(variants);
    }

    /** On the main screen: Me tab → the row with this tag (1 consumables, 2 statistics, 3 cache, 5 password, 6 defaults, 7 about). */
    protected void clickMeRow(Activity classify, int tag) {
        click(classify, R.id.id_tab_me);
        click(classify.findViewById(R.id.ll_root).findViewWithTag(tag));
    }

    /** Waits until the list or grid shows an item holding exactly this text, then taps it as a finger would. */
    protected void clickItem(final AbsListView list, final String text) {
        final View[] item = new View[1];
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (int i = 0; i < list.getChildCount() && item[0] == null; i++) {
                    View child = list.getChildAt(i);
                    if (list.getAdapter().isEnabled(list.getFirstVisiblePosition() + i) && holds(child, text)) {
                        item[0] = child;
                    }
                }
                return item[0] != null;
            }
        });
        int position = list.getPositionForView(item[0]);
        list.performItemClick(item[0], position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().equals(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The points of a cut job as the cutter reads them, {pen ('U' or 'D'), first, second} in the
     * order sent; the job's digit code (RedPltFileToPoint.DoDataEncode) undoes itself when applied again.
     */
    protected static List<int[]> jobPoints(String job) {
        List<int[]> points = new ArrayList<>();
        Matcher m = Pattern.compile("[UD]-?\\d+,-?\\d+;").matcher(job);
        while (m.find()) {
            String plain = RedPltFileToPoint.DoDataEncode(m.group());
            String[] ab = plain.substring(1, plain.length() - 1).split(",");
            points.add(new int[]{plain.charAt(0), Integer.parseInt(ab[0]), Integer.parseInt(ab[1])});
        }
        return points;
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

    /** No wait, send or other dialog is left over the screen: the user can go on. */
    protected void waitUntilScreenFree() {
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Types into the open input dialog's field and confirms it. */
    protected void enterInDialog(String text) {
        Dialog input = latestDialog();
        type(input, R.id.edittext, text);
        click(input.findViewById(R.id.negativeButton));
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

    protected void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A touch on the view at the time of the app's clock; xy holds x, y of each finger down. */
    protected void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
