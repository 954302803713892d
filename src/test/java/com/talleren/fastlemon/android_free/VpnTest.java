/*
 * Connects and disconnects the VPN through the home screen and checks the button labels, images
 * and ad panel along the way. Feeds the core's error callback with raw messages and checks the
 * dialog or toast each one gives. Picks a server from the chooser and checks that the reconnect
 * reaches a listener bound for that server. The last test calls the core's entry points directly:
 * status, uptime, area list, and saving and restoring the VPN config.
 */
package com.talleren.fastlemon.android_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import appstart.AppStart;

import github.com.bronze1man.kmg.kmgVpnV2.LayerVpnSyscall_android__Gen;
import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import gocore.GoCore;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kmgGajLib.GoBuffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

/** Jobs 2 to 5 and 13: connect, disconnect, the core's errors, choosing a server, the calls for a caller. */
public class VpnTest extends AppRun {
    /**
     * Collects every label the button takes, in order, so a test can check the steps it passed
     * through and not only the final label.
     */
    static List<String> record(Button button) {
        List<String> texts = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    @Test
    public void connectThenDisconnectFromTheAdPanel() throws Exception {
        // A null prepare result makes VpnService.prepare report the permission as already given,
        // so the click connects without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        MainActivity home = home();
        String id = accountId();
        Button connect = home.findViewById(R.id.button_connect);
        List<String> texts = record(connect);

        connect.performClick();
        // Both are awaited because the core status and the button label can change at different
        // moments.
        waitFor(home, () -> GoCore.Connected.equals(UiInterfaceAndroid.GetCurrentStatus()) && texts.contains("Disconnect"));
        // An exact list shows the label changed only twice: Connecting, then Disconnect.
        assertEquals(Arrays.asList("Connecting", "Disconnect"), texts);
        assertTrue(home.findViewById(R.id.homeImageView).isSelected());
        assertEquals(R.drawable.btn_watch_video, shadowOf(((ImageView) home.findViewById(R.id.main_page_bottom)).getDrawable()).getCreatedFromResId());
        assertTrue(LayerVpnSyscall_android__Gen.GetVpnConfigSerializeString().contains(id));
        // Uptime follows the clock Robolectric controls, so advancing it by 7 s gives exactly 7.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        assertEquals(7, UiInterfaceAndroid.GetUptimeSecond());
        waitFor(home, () -> server.count(id, "ConnectedSuccessWithPlatform") == 1);

        // The list is cleared so the second check sees only the labels from the disconnect.
        texts.clear();
        // While connected, the button first opens the ad panel instead of disconnecting; the
        // disconnect comes from the panel's own button.
        connect.performClick();
        AppStart.idle(100);
        View panel = home.findViewById(R.id.ad_wrap_parent);
        assertEquals(View.VISIBLE, panel.getVisibility());
        home.findViewById(R.id.ad_disconnectbutton).performClick();
        waitFor(home, () -> texts.contains("Connect"));
        assertEquals(Arrays.asList("Disconnecting", "Connect"), texts);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.findViewById(R.id.homeImageView).isSelected());
    }

    /**
     * Calls the private callback the core uses to report an error, with the message written into a
     * GoBuffer. The method is static, so it is invoked with a null receiver.
     */
    static void coreError(String message) throws Exception {
        GoBuffer buf = new GoBuffer();
        buf.writeString(message);
        Method onError = LayerVpnSyscall_android__Gen.class.getDeclaredMethod("kmgGaoc_java_kmgVpnV2JavaOnError", GoBuffer.class);
        onError.setAccessible(true);
        onError.invoke(null, buf);
    }

    @Test
    public void eachCoreErrorGetsItsMessage() throws Exception {
        MainActivity home = home();
        // The prepare result is not set to null here, and the click is expected to end in the
        // permission alert with the status still disconnected.
        home.findViewById(R.id.button_connect).performClick();
        assertEquals("Permission denied! Please choose OK when Install Profile!", message(waitForDialog(home)));
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(GoCore.DisConnected, UiInterfaceAndroid.GetCurrentStatus());

        // Each pair is a raw core message and the exact dialog text the app must show for it, so
        // the expected strings must match the app's text character for character.
        String[][] alerts = {
                {"dial tcp: ENETUNREACH", "Connection lost. Please check you network and retry."},
                {"i/o time out", "Connection timed out. Please check you network and retry."},
                {"For policy reasons this server is closed", "For policy reasons this server is closed"},
                {"tun: bad fd", "Because of the system`s bug, please restart your app of mobile phone, FastLemon will work for you. "}};
        for (String[] alert : alerts) {
            coreError(alert[0]);
            assertEquals(alert[1], message(waitForDialog(home)));
            press(ShadowAlertDialog.getLatestAlertDialog());
        }
        // This message is expected to give a toast, not a dialog.
        coreError("您没有流量了");
        waitFor(home, () -> "Sorry, your subscription has expired.".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // An empty message is expected to give neither a dialog nor a toast; the 500 ms idle gives
        // a late one time to appear.
        coreError("");
        AppStart.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void choosingAServerReconnectsThroughIt() throws Exception {
        // The listener is bound to loopback with a backlog of 5, and accept() gives up after 10 s
        // with a SocketTimeoutException.
        ServerSocket japan = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        japan.setSoTimeout(10000);
        // USA is given no address property here; Mars points at the working server and Japan at
        // the local listener.
        System.setProperty("gocore.ServerNameList", "USA,Japan,Mars");
        System.setProperty("gocore.Server.Mars", server.address());
        System.setProperty("gocore.Server.Japan", "127.0.0.1:" + japan.getLocalPort());
        ShadowVpnService.setPrepareResult(null);
        MainActivity home = home();
        home.findViewById(R.id.button_connect).performClick();
        waitFor(home, () -> GoCore.Connected.equals(UiInterfaceAndroid.GetCurrentStatus()));
        home.findViewById(R.id.button_choose_server).performClick();
        ChooseServerActivity chooser = (ChooseServerActivity) AppStart.follow(home, "ChooseServerActivity", 5000);
        RecyclerView list = chooser.findViewById(R.id.listView);
        waitFor(chooser, () -> list.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            // Only the first row, the server in use, shows the chosen mark.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.icon_choose).getVisibility());
        }
        // Names the app knows appear as country codes. Mars is shown unchanged and gets the
        // unknown flag.
        assertEquals(Arrays.asList("US", "JP", "Mars"), names);
        assertEquals(R.drawable.flag_unknown, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        list.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("Japan", kmgRpcGoAndJava__Gen.ChooseServerGetNameForJava());
        // Robolectric does not return the chooser's result to home by itself, so it is delivered
        // here by hand.
        shadowOf(home).receiveResult(new Intent(home, ChooseServerActivity.class), Activity.RESULT_OK, null);
        // accept() returns only once the app has connected to the Japan port, which shows the
        // reconnect goes through the chosen server.
        japan.accept().close();
        japan.close();
        waitFor(home, () -> GoCore.Connected.equals(UiInterfaceAndroid.GetCurrentStatus()));
    }

    @Test
    public void callsForACaller() throws Exception {
        home();
        assertEquals(GoCore.DisConnected, UiInterfaceAndroid.GetCurrentStatus());
        assertEquals(0, UiInterfaceAndroid.GetUptimeSecond());
        String id = accountId();
        String sk = com.talleren.fastlemon.android_free.Config.ApplicationInit.GetFrontUserInfo().Sk;
        assertTrue(kmgRpcGoAndJava__Gen.GetAreaGeoList().contains("Asia"));
        // An empty string means the config was set. An unknown area such as Moon returns an error
        // text instead.
        assertEquals("", kmgRpcGoAndJava__Gen.SetVpnConfigByTypeAndReturn(id, sk, "Asia"));
        assertNotEquals("", kmgRpcGoAndJava__Gen.SetVpnConfigByTypeAndReturn(id, sk, "Moon"));
        // Round trip: SetVpnConfig changes the serialized config, and restoring the saved string
        // must give back exactly the same string.
        String saved = LayerVpnSyscall_android__Gen.GetVpnConfigSerializeString();
        assertEquals("", kmgRpcGoAndJava__Gen.SetVpnConfig("other", "x"));
        assertNotEquals(saved, LayerVpnSyscall_android__Gen.GetVpnConfigSerializeString());
        LayerVpnSyscall_android__Gen.SetVpnConfigFromSerialzeString(saved);
        assertEquals(saved, LayerVpnSyscall_android__Gen.GetVpnConfigSerializeString());
    }
}
