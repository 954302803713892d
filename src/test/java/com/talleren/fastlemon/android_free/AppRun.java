/*
 * Base class of the app tests. It starts one account server per test class on a free port and
 * stops it after the class. Before each test it points the Go core's system properties at that
 * server and resets the core and kmgActivity, so each test starts like a new process. After each
 * test it clears the core, the VPN service instance and the server-name list property. Helpers
 * launch to the home screen, read the current account and run the app until a condition holds.
 */
package com.talleren.fastlemon.android_free;

import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import appstart.AppStart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kmgAndroid.kmgActivity;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;

import github.com.bronze1man.kmg.kmgVpnV2.LayerVpnSyscallAndroidService;

import gocore.GoCore;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app from its launcher against an account server of its own, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static final String[] Servers = {"USA", "Japan", "Germany", "UK", "Singapore"};
    static AccountServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; tests read the real one through
        // server.address().
        server = AccountServer.start(0, "YOUR_RPC_CLIENT_KEY", AccountServer.loadSettings());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        // Set before each test because GoCore.reset starts the core over from these properties.
        System.setProperty("gocore.ApiAddrList", server.address());
        for (String name : Servers) {
            System.setProperty("gocore.Server." + name, server.address());
        }
        GoCore.reset();
        // Sets a private static field by reflection, so the field name must match kmgActivity's.
        setStatic(kmgActivity.class, "initActivityRun", false);
    }

    @After
    public void endProcess() throws Exception {
        GoCore.reset();
        // Cleared so that the next test's kmgVpnV2JavaCanConnectAndInit starts the service again
        // instead of finding this test's instance.
        setStatic(LayerVpnSyscallAndroidService.class, "instance", null);
        System.clearProperty("gocore.ServerNameList");
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Throws NoSuchFieldException if the named field does not exist.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static MainActivity home() throws Exception {
        // Waits up to 30 s for MainActivity to appear, then idles 300 ms so its start work can
        // run.
        MainActivity home = (MainActivity) AppStart.launchUntil("MainActivity", 30000);
        AppStart.idle(300);
        return home;
    }

    static String accountId() {
        return ApplicationInit.GetFrontUserInfo().Id;
    }

    /** Runs the app until the condition holds, creating and starting what it starts on the way. */
    static Activity waitFor(Activity current, BooleanSupplier condition) throws Exception {
        // Each pass runs the app for 50 ms. If an activity starts, followOrStay moves current to
        // it, and the last one reached is returned. The loop gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + AppStart.describe(current));
            }
            current = AppStart.followOrStay(current, 50);
        }
        return current;
    }

    static AlertDialog waitForDialog(Activity on) throws Exception {
        waitFor(on, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset so that the next waitForDialog waits for a new dialog instead of returning the one
        // just pressed.
        ShadowAlertDialog.reset();
    }
}
