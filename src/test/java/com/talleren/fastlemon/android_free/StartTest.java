/*
 * Drives the app's start under Robolectric and checks the results against the account server that
 * the inherited server field reads from. The first test checks the device registration, the
 * Connect label and the two calls the start sends for the account. The second points the core at a
 * dead port, then at an empty address list, then at the real address, and checks each alert and
 * that pressing it starts the app again. The third opens an inner page before any start and
 * expects it to hand over to the splash page.
 */
package com.talleren.fastlemon.android_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.talleren.fastlemon.android_free.Config.ApplicationInit;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appstart.AppStart;

/** Job 1: the start registers the device and opens the home screen; job 12: what the start reports. */
public class StartTest extends AppRun {
    @Test
    public void registersTheDeviceAndOpensHome() throws Exception {
        MainActivity home = home();
        String id = accountId();
        assertEquals(ApplicationInit.GetDeviceId(), server.deviceId(id));
        assertEquals("Connect", ((android.widget.Button) home.findViewById(R.id.button_connect)).getText().toString());
        // Awaited rather than asserted at once, since the server may see this call only some time
        // after home() returns.
        waitFor(home, () -> server.count(id, "ResetUserDataTransferWhenOpenApp") == 1);
        assertEquals(1, server.count(id, "OpenByIdAndPlatformWithAdsAnalysis"));
    }

    @Test
    public void withoutServerAlertsThenRetries() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket at once leaves that port
        // with no listener, so the core's connection is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("gocore.ApiAddrList", "127.0.0.1:" + closed);
        PageSplash splash = (PageSplash) AppStart.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AlertDialog alert = waitForDialog(splash);
        assertTrue(message(alert), message(alert).startsWith("Connection lost, Please check the network and retry."));

        // Each address change is followed by GoCore.reset() so the core reads the property again
        // before the retry.
        System.setProperty("gocore.ApiAddrList", "");
        gocore.GoCore.reset();
        press(alert);
        alert = waitForDialog(splash);
        // With an empty list the alert carries the core's own error text rather than the network
        // message.
        assertTrue(message(alert), message(alert).contains("apiAddr==\"\""));

        System.setProperty("gocore.ApiAddrList", server.address());
        gocore.GoCore.reset();
        press(alert);
        // The retry with the working address has to get from the splash page to MainActivity
        // within 15 s.
        AppStart.follow(splash, "MainActivity", 15000);
    }

    @Test
    public void pageOpenedBeforeTheStartGoesToSplash() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).create().get();
        assertTrue(more.isFinishing());
        // buildActivity does not follow the intent the page starts, so the redirect is read from
        // Robolectric's record of started activities.
        assertEquals(PageSplash.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
