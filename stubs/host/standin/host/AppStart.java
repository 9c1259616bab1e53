/*
 * Stand-in host: Android itself is not on this machine, so Robolectric hosts the app. This starts
 * the stand-in vendor server and the stand-in cutter, points the app at the server through its own
 * server-address setting (line 2), launches the manifest's launcher activity from the launch intent
 * as Android does, lets the app run, and writes a PNG of the screen it then shows to
 * target/app-start.png. Run: mvn -B test -Dtest=AppStart (see README).
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixderex.util.ParmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.cutter.CutterServer;
import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        VendorServer server = new VendorServer(0, "target/vendor-state.json", VendorServer.CATALOGUE);
        server.start();
        CutterServer cutter = new CutterServer(0);
        cutter.start();
        System.out.println("stand-in vendor server on 127.0.0.1:" + server.getPort()
                + ", stand-in cutter on 127.0.0.1:" + cutter.getPort());
        Context app = RuntimeEnvironment.getApplication();
        ParmUtil getParam = new ParmUtil();
        getParam.setSharedPreferences(app, "line", "2");
        getParam.setSharedPreferences(app, "server_address", "127.0.0.1:" + server.getPort() + "/php.cutter-a.example");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = start(intent);
        // Let the app run: the splash fades in for 2 s and then opens its next screen.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown = start(next);
            }
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown.getClass().getSimpleName() + " shown, written to target/app-start.png");
        server.stop();
        cutter.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
