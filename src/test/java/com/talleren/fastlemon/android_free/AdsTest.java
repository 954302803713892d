/*
 * Drives the home screen's ad flows against the shared test account server. It checks them through
 * Robolectric's log, toasts and view state, and through the server's per-account call counts.
 * Because the server lives for the whole class, defaultOrder restores the adOrderList from the
 * server's settings after each test, so an order set by one test does not leak into the next. Most
 * tests set LoadProfile to "1" in kmgKvdb before opening the home screen.
 */
package com.talleren.fastlemon.android_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Rpc.Rpc;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import appstart.AppStart;

import com.kmgAndroid.kmgKvdb;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import gocore.GoCore;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** Job 11, the ads on the home screen, and job 12's error log when a report fails. */
public class AdsTest extends AppRun {
    @After
    public void defaultOrder() throws Exception {
        // The setting is one comma-separated string.
        server.setAdOrderList(Arrays.asList(accountserver.AccountServer.loadSettings().getProperty("adOrderList").split(",")));
    }

    /**
     * Matches a substring against every log entry since the last ShadowLog.clear.
     */
    static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(message));
    }

    @Test
    public void backOpensTheAdPanel() throws Exception {
        MainActivity home = home();
        View panel = home.findViewById(R.id.ad_wrap_parent);
        Button exit = home.findViewById(R.id.ad_disconnectbutton);
        assertEquals(View.GONE, panel.getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the panel. A tap on the panel or on cancel hides it
        // again, and only the exit button finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Exit", exit.getText().toString());
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        home.findViewById(R.id.ad_cancelbutton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        exit.performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void interstitialAfterConnectFollowsTheServersOrder() throws Exception {
        // Flurry comes first, so after connecting Flurry's interstitial must play and Facebook's
        // must not, although Facebook loaded at start.
        server.setAdOrderList(Arrays.asList("Flurry", "Facebook"));
        kmgKvdb.Set("LoadProfile", "1");
        // A null prepare result means VpnService.prepare reports consent already given, so
        // connecting goes on without a consent activity.
        ShadowVpnService.setPrepareResult(null);
        MainActivity home = home();
        String id = accountId();
        assertTrue(logged("Facebook loaded facebook广告加载完成"));
        // Cleared so that only lines logged after the connect tap are matched.
        ShadowLog.clear();
        home.findViewById(R.id.button_connect).performClick();
        waitFor(home, () -> GoCore.Connected.equals(UiInterfaceAndroid.GetCurrentStatus()) && logged("Flurry 播放成功"));
        assertFalse(logged("Facebook loaded facebook广告播放完成"));
        assertTrue(server.count(id, "AdsGetByIdAndPlatform") > 0);
    }

    @Test
    public void watchVideoShowsVideoThenInterstitialThenSorry() throws Exception {
        // An empty order leaves no interstitial network from the server's list.
        server.setAdOrderList(Collections.emptyList());
        kmgKvdb.Set("LoadProfile", "1");
        MainActivity home = home();
        String id = accountId();
        View watch = home.findViewById(R.id.main_page_bottom);
        watch.performClick();
                // The third tap is the one that must show the sorry toast.
                watch.performClick();
                watch.performClick();
                assertEquals("We are sorry there's no video for you.Please come back later.", ShadowToast.getTextOfLatestToast());
        waitFor(home, () -> logged("aerserv 视频广告播放完成") && logged("aerserv 插页广告播放完成,马上消失"));
        // The home screen opened disconnected with the profile installed, so it showed a video first.
        waitFor(home, () -> server.count(id, "AdsShowByIdAndPlatform") == 3 && server.count(id, "SuccessByIdAndPlatform") == 3);
    }

    @Test
    public void aFailedReportSendsAnErrorLog() throws Exception {
        kmgKvdb.Set("LoadProfile", "1");
        MainActivity home = home();
        Rpc.FrontUserInfo info = ApplicationInit.GetFrontUserInfo();
        // The wrong sk makes the next server report fail, and the test expects the app to upload
        // an error log naming that failure.
        info.Sk = "wrong";
        ApplicationInit.SaveFrontUserInfo(info);
        home.findViewById(R.id.main_page_bottom).performClick();
        waitFor(home, () -> server.errorLogs().stream().anyMatch(l -> l.contains("Main页面密码错误")));
    }
}
