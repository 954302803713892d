package appstart;

import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Properties;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would, with Robolectric as its host. The account server's
 * stand-in runs on this machine (one already listening on its settings' port is used), the app is
 * launched from the manifest's launcher intent, and the activities it starts are started in turn
 * until the home screen shows. It prints what the screen shows and writes target/screen.png.
 * Tests use its helpers to drive the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static void main(String[] args) throws Exception {
        Properties settings = AccountServer.loadSettings();
        int port = Integer.parseInt(settings.getProperty("port"));
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            System.out.println("account server: already listening on port " + port);
        } catch (java.io.IOException e) {
            AccountServer.start(port, settings.getProperty("key"), settings);
            System.out.println("account server: started on port " + port);
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity home = launchUntil("MainActivity", 30000);
        idle(1000);
        System.out.println(describe(home));
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /** Starts the launcher activity, then follows the activities it starts until one named so shows. */
    public static Activity launchUntil(String activityName, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric leaves it unset.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        }
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), activityName, timeoutMs);
    }

    /** Follows the activities the app starts until one named so shows. */
    public static Activity follow(Activity current, String activityName, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!current.getClass().getSimpleName().equals(activityName)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still on " + describe(current));
            }
            current = followOrStay(current, 100);
        }
        return current;
    }

    /**
     * Runs the main looper for a while; creates a service the app started, as Android would, and
     * starts the next activity the app started, if any.
     */
    public static Activity followOrStay(Activity current, long ms) throws Exception {
        idle(ms);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        boolean ours = next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(current.getPackageName());
        return ours ? start(next) : current;
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets background threads work for ms while the main looper runs what they post. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's name and the texts of its visible views. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
