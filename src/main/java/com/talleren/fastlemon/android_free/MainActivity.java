/*
 * Runs the main screen of a VPN client. It turns the current VPN status into button labels and
 * images, starts connect and disconnect through UiInterfaceAndroid, and shows native, interstitial
 * and video ads around those actions. onCreate initialises the ad SDKs, builds the ad list manager
 * from the ad order the server sends, registers the VPN callbacks and starts a 30-second timer
 * that refreshes user info. Status changes come back through OnVpnStatusChange, which moves to the
 * main thread and may show an ad and reload ads. Backend reports run on kmgThread background
 * tasks, and when a report fails the code tries to upload an error log with device details.
 */
package com.talleren.fastlemon.android_free;

import Rpc.Rpc;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServSdk;
import com.appsflyer.AppsFlyerLib;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.catchgift.ads.core.CTService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kmgAndroid.kmgActivity;
import com.kmgAndroid.kmgAlert;
import com.kmgAndroid.kmgKvdb;
import com.kmgAndroid.kmgLog;
import com.kmgAndroid.kmgString;
import com.kmgAndroid.kmgThread;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import java.util.Timer;

/**
 * Fields here are shared by UI listeners, ad SDK callbacks and background runnables started
 * through kmgThread. Most of them stay null until onCreate gets past its init check and
 * initNativeAd has run.
 */
public class MainActivity extends Activity {
    /**
     * These status strings are compared with the values from UiInterfaceAndroid.GetCurrentStatus()
     * and OnStatusChange. A value that matches none of them falls into the else branches, which
     * log it or show the disconnected look.
     */
    private static final String Connected = "Connected";
    private static final String Connecting = "Connecting";
    private static final String DisConnected = "DisConnected";
    private static final String DisConnecting = "DisConnecting";

    /**
     * Key in kmgKvdb. OnVpnStatusChange writes "1" to it on every Connected status, so a non-empty
     * value means the VPN has connected at least once. That value enables the watch-video button,
     * post-connect ads and the delayed connect-click report.
     */
    private final String LoadProfile = "LoadProfile";
    /**
     * Request code for ChooseServerActivity. onActivityResult reconnects only when this code comes
     * back with RESULT_OK.
     */
    private final int ChooseServerActivityCode = 1;

    private RelativeLayout adWrapParent;
    private NativeExpressAdView nativeAdView4;
    /**
     * A single request object that every native ad load reuses.
     */
    private final AdRequest nativeRequest = new AdRequest.Builder().build();
    private AdListener nativeAdListener;
    private Button cancelButton;
    private Button disconnectButton;
    /**
     * Set to true by the native listener's onAdLoaded and back to false on a failure. While it is
     * true, loadNativeAd sends no new request, and pressing Connect on a connected VPN opens the
     * ad overlay instead of disconnecting.
     */
    private boolean isNativeAdReady=false;

    private boolean isDarkBackground = false;
    private final Object mLock = new Object();

    /**
     * Wraps the interstitial networks. It must exist before initView runs, because showWatchVideo
     * calls it inside a posted runnable without a null check.
     */
    private AdListManagerClass adListManagerClass;
    /**
     * Video ad manager. AdListManagerClass passes IsVideoReady and ShowVideoAds to it, so it is
     * built before adListManagerClass.
     */
    private AdManagerObjectClass adManagerObjectClass;

    /**
     * Counts native ad failures in a row. Automatic retries stop at 20. A successful load or any
     * press of an overlay button sets it back to 0.
     */
    private int limitNativeLoadCountAfterLoadFail=0;
    private int number = 0;
    /**
     * Timer returned by kmgThread.RunRepeat. onDestroy cancels it so the 30-second refresh no
     * longer touches this activity's views.
     */
    private Timer reloadFrontUserInfoTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // When kmgActivity reports that the app was not initialised, onCreate stops here and sets
        // up no view or manager. That is why onDestroy checks its fields for null.
        if(kmgActivity.JumpToLancherActivityIfNotInit(this)){
            return;
        }
        setContentView(R.layout.activity_home);
        CloudSDKInit();
        AerServSdk.init(this, "YOUR_AERSERV_APP_ID");
        adManagerObjectClass = new AdManagerObjectClass(this);
        // Reports a conversion with a fixed value of "0.80" each time the activity is created. The
        // last argument is the reporter's repeatable flag, set to false.
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.80", false);

        // App-open report. It runs on a background thread so onCreate does not wait for the
        // network.
        statisticAppOpenCount();

        adListManagerClass = new AdListManagerClass();
        // initView reads the current VPN status and may call showWatchVideo, which uses
        // adListManagerClass. It must therefore run after the manager has been built above.
        initView(); //初始化界面
        // Registers the error and status callbacks on a separate thread. Status changes from then
        // on reach OnVpnStatusChange; initView has already painted the status it read directly.
        InitVpnCallBack_MainPage();
        LoopReloadFrontUserInfoToGetMessage();
        // Finds the native ad overlay views and starts the first native load. Until this has run,
        // adWrapParent, nativeAdView4, cancelButton and disconnectButton are null.
        initNativeAd();
        // Status bar colour needs API 21 or later. System bar backgrounds must be drawn and
        // translucent status must be cleared, otherwise setStatusBarColor has no visible effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.common_black));
        }
    }

    private void CloudSDKInit(){
        CTService.loadMulAds("YOUR_CT_APP_ID", this);//初始化配置
    }

    @Override
    protected void onDestroy() {
        // This field is null when onCreate returned early. Otherwise the call releases the
        // Facebook interstitial if one was created.
        if(adListManagerClass!=null){
            adListManagerClass.FacebookSDKDestroy();
        }
        // Stops the repeating user-info refresh, whose task posts image changes to this activity's
        // views.
        if(reloadFrontUserInfoTimer!=null){
            reloadFrontUserInfoTimer.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, not auto-repeats, is handled. It shows the native ad overlay
        // and relabels its button to Exit, so the next tap on that button finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(adWrapParent!=null){
                adWrapParent.setVisibility(View.VISIBLE);
            }
            if(disconnectButton!=null){
                disconnectButton.setText("Exit");
            }
        }

        // Returns false for every key without calling super.onKeyDown, so Activity's own key
        // handling never runs from here.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the server chooser reconnects. Cancelling the chooser
        // leaves the current connection as it is.
        if (requestCode == ChooseServerActivityCode && resultCode == RESULT_OK) {
            UiInterfaceAndroid.Reconnect();//重连
        }
    }

    private void initNativeAd() {
        adWrapParent = (RelativeLayout) findViewById(R.id.ad_wrap_parent);
        nativeAdView4 = (NativeExpressAdView) findViewById(R.id.adView4);
        cancelButton=(Button)findViewById(R.id.ad_cancelbutton);
        disconnectButton=(Button)findViewById(R.id.ad_disconnectbutton);
        // One listener serves every native load. It records whether an ad is ready and drives the
        // retry loop.
        nativeAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                kmgLog.Log("原生广告加载成功!!!!");

                // A success clears the failure count, so a later run of failures again gets the
                // full 20 retries.
                limitNativeLoadCountAfterLoadFail=0;
                isNativeAdReady = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                isNativeAdReady = false;

                kmgLog.Log("原生广告加载失败!!!!", i);

                // Retries at once, at most 20 times in a row. After the twentieth failure the
                // count is 20 and loading stops until a success or an overlay button resets it. A
                // retry is skipped inside loadNativeAd if a load is already running.
                if(limitNativeLoadCountAfterLoadFail<20){
                    loadNativeAd();
                    limitNativeLoadCountAfterLoadFail++;
                }
            }

            @Override
            public void onAdClosed() {
                // Counts the closed native ad as a successful view on the backend. If that report
                // fails it is logged and sent through UploadErrorLog; a failure of that upload is
                // only printed.
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                        } catch (Exception e) {
                            kmgLog.Log("广告观看成功次数统计失败");
                            //发送异常信息给后台
                            try {
                                Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // The listener is attached before the first load so that load's result is seen.
        nativeAdView4.setAdListener(nativeAdListener);
        loadNativeAd();
        // Tapping the overlay background hides it without reloading the ad or resetting the retry
        // count.
        adWrapParent.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Analytics click hook, called before the handler's own work. The same pattern
                // repeats in every click listener below.
                VdsAgent.onClick(this, view);
                adWrapParent.setVisibility(View.GONE);
            }
        });

        // Cancel hides the overlay, resets the retry count and asks for a new native ad.
        // loadNativeAd skips the request while the current ad is still marked ready.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                adWrapParent.setVisibility(View.GONE);
                limitNativeLoadCountAfterLoadFail = 0;
                loadNativeAd();

            }
        });

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);

                // The button label carries the mode. Exit, set by onKeyDown, finishes the
                // activity; Disconnect, set by onConnectButtonClick_MainPage, disconnects the VPN.
                // The comparison ignores case. In both cases the label returns to Disconnect, the
                // overlay hides and a reload is tried.
                String textStr = disconnectButton.getText() + "";
                if (kmgString.IsEqual("exit", textStr.toLowerCase())) {
                    finish();
                } else if (kmgString.IsEqual("disconnect", textStr.toLowerCase())) {
                    VpnDisConnect();
                }
                disconnectButton.setText("Disconnect");
                adWrapParent.setVisibility(View.GONE);
                limitNativeLoadCountAfterLoadFail=0;
                loadNativeAd();
            }
        });
    }

    /**
     * Sends a native request only when the view exists, no load is in progress and no loaded ad is
     * held. Each request actually sent is also reported to the backend as an ad fetch. It is
     * called at startup, from the failure listener, from the overlay buttons and from the connect
     * button.
     */
    private void loadNativeAd() {

        if(nativeAdView4!=null) {
            if(!nativeAdView4.isLoading()) {
                if(!this.isNativeAdReady) {
                    kmgLog.Log("加载原生广告=========");
                    nativeAdView4.loadAd(nativeRequest);
                    //发送访问广告ID 的信息给后台
                    kmgThread.RunOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Rpc.GetDefaultClient().AdsGetByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                            } catch (Exception e) {
                                //发送异常信息给后台
                                try {
                                    Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * 统计打开App的次数
     */
    private void statisticAppOpenCount() {

        // Reports one app open per activity creation. Failures go to UploadErrorLog, and a failed
        // upload is printed.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Rpc.GetDefaultClient().OpenByIdAndPlatformWithAdsAnalysis(ApplicationInit.GetClientRequestContext(), "Android");
                } catch (Exception e) {
                    //发送异常信息给后台
                    try {
                        Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Paints the connect button for the status known at creation. Later changes arrive through
        // the callback that InitVpnCallBack_MainPage registers.
        OnVpnStatusChange(UiInterfaceAndroid.GetCurrentStatus());//获取当前的状态


        findViewById(R.id.button_more_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Opens MoreActivity with no result expected.
                Intent intent = new Intent(MainActivity.this, MoreActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_choose_server).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Started for a result so that onActivityResult can reconnect after a server is
                // chosen.
                startActivityForResult(new Intent(MainActivity.this, ChooseServerActivity.class), ChooseServerActivityCode);
            }
        });

        /**
         * 是否安装Profile
         */
        try{
            // An empty or missing LoadProfile value means the VPN has never reached Connected, so
            // the bottom button shows the profile image. Otherwise it shows watch-video. If the
            // read throws, the exception is printed and the button is left as the layout defines
            // it.
            String profile = kmgKvdb.Get(LoadProfile, String.class);
            if(kmgString.isNullOrEmpty(profile)){
                showLoadProfile();

            }else{
                showWatchVideo();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        //异步通知后台重置打开APP时的用户流量统计
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks the backend to reset the user's data-transfer count once per activity
                    // creation. A failure is reported, then logged with the method name.
                    Rpc.GetDefaultClient().ResetUserDataTransferWhenOpenApp(ApplicationInit.GetClientRequestContext());
                } catch (Exception e) {
                    //发送异常信息给后台
                    try {
                        Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    kmgLog.Log("ResetUserDataTransferWhenOpenApp");
                }

            }
        });
    }

    /**
     * 观看视频
     */
    private void showWatchVideo() {
        ((ImageView)findViewById(R.id.main_page_bottom)).setImageDrawable(getResources().getDrawable(R.drawable.btn_watch_video));
        // This listener replaces the one set by showLoadProfile. A tap first tries a ready video
        // ad, then a ready interstitial, and otherwise shows a "no video" message. Each ad shown
        // is first reported to the backend as an ad show.
        findViewById(R.id.main_page_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);

                if(adListManagerClass!=null && adListManagerClass.IsVideoReady()){
                    kmgThread.RunOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Rpc.GetDefaultClient().AdsShowByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                            } catch (Exception e) {
                                //发送异常信息给后台
                                try {
                                    Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                    // The report is started on a background thread and the ad is shown right away;
                    // the two do not wait for each other.
                    adListManagerClass.ShowVideoAds();
                }else if(adListManagerClass!=null && adListManagerClass.IsInterstitialReady()) {
                    kmgThread.RunOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Rpc.GetDefaultClient().AdsShowByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                            } catch (Exception e) {
                                //发送异常信息给后台
                                try {
                                    Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                    adListManagerClass.ShowInterstitialAds();
                }else{
                    // Shown when neither a video nor any interstitial network has an ad ready,
                    // including when adListManagerClass is null.
                    SVProgressHUD.showInfoWithStatus(MainActivity.this, "We are sorry there's no video for you.Please come back later.");
                }
            }
        });

        // Preloads ads that fit the current status. Connected loads only interstitials;
        // DisConnected loads video and interstitials; Connecting and other states load nothing.
        // The status is read off the main thread and the loads are posted back to it. Any
        // exception here is swallowed.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String status = UiInterfaceAndroid.GetCurrentStatus();
                    if(kmgString.IsEqual(status, Connected)){
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adListManagerClass.LoadInterstitialAd();
                            }
                        });
                    }else if(kmgString.IsEqual(status, DisConnected)){
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adListManagerClass.LoadVideoAndInterstitialAd();
                            }
                        });
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * 安装Profile
     */
    private void showLoadProfile() {
        ((ImageView)findViewById(R.id.main_page_bottom)).setImageResource(R.drawable.image_mainpage_profile);
        // Install-profile state. The click listener only runs the analytics hook. The watch-video
        // listener replaces it once OnVpnStatusChange sees Connected.
        findViewById(R.id.main_page_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
            }
        });

    }

    /**
     * 连接Connect
     *
     * @param view
     */
    public void ConnectClick(View view) {
        // Runs the connect or disconnect logic first, then records a tap event with AppsFlyer.
        onConnectButtonClick_MainPage();
        //analytics 统计
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "点击连接", null);
    }

    /**
     * Vpn代理API
     */
    public void onConnectButtonChooseServerReconnect_MainPage(){
        // Reconnect logic used after picking a server. Connected and Connecting disconnect then
        // connect; DisConnected only connects; DisConnecting and unknown states are only logged.
        // The disconnect and connect calls each queue their own background task.
        String status = UiInterfaceAndroid.GetCurrentStatus();
        kmgLog.Log("info", status);

        if (kmgString.IsEqual(status, Connected)) {
            VpnDisConnect();
            VpnConnect();
        } else if (kmgString.IsEqual(status, DisConnected)) {
            VpnConnect();
        } else if (kmgString.IsEqual(status, Connecting)) {
            VpnDisConnect();
            VpnConnect();
        } else {
            kmgLog.Log("info", "vpn other status, do nothing.");
        }
    }

    public void onConnectButtonClick_MainPage() {
        // The status is read once and drives the whole decision below. First the native ad is
        // handled: if none is ready a new load starts, otherwise the press is reported as an ad
        // show. Then the status decides the VPN action.
        final String status = UiInterfaceAndroid.GetCurrentStatus();

        // If nativeAdView4 is still null, the else branch runs and an ad show is reported.
        if (nativeAdView4 != null && !this.isNativeAdReady) {
            loadNativeAd();

        } else {
            //发送展示广告的信息给后台
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rpc.GetDefaultClient().AdsShowByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                    } catch (Exception e) {
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                }
            });
        }

        if (kmgString.IsEqual(status, Connected)) {
            // When a native ad is ready, disconnecting is left to the overlay. The ad is shown
            // with a Disconnect button and the VPN stays connected until that button is pressed.
            // Without a ready ad the VPN disconnects at once.
            if (this.isNativeAdReady) { //原生广告已加载好,显示原生广告
                disconnectButton.setText("Disconnect");
                adWrapParent.setVisibility(View.VISIBLE);
            } else {
                VpnDisConnect();
            }
        } else if (kmgString.IsEqual(status, DisConnected)) {
            // Connecting is started first. The click report below waits 3 s in its own task.
            VpnConnect();
            //异步统计用户点击connect的次数
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 3000 ms before reading LoadProfile. The click is counted only for
                        // users who already had a Connected status, or whose first Connected
                        // status was stored within those 3 s.
                        Thread.sleep(3000);
                        String profile = kmgKvdb.Get(LoadProfile, String.class);
                        if(!kmgString.isNullOrEmpty(profile)){
                            Rpc.GetDefaultClient().ClickConnectWithPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                        }
                    } catch (Exception e) {
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });

        } else if (kmgString.IsEqual(status, Connecting)) {
            // A press while connecting cancels the attempt.
            VpnDisConnect();
        } else {
            kmgLog.Log("info", "vpn other status, do nothing.");
        }
    }

    /** 连接 */
    private void VpnConnect() {
        // Queues two background tasks. One refreshes the user info. The other sets the VPN
        // credentials from the cached user info and then connects. Nothing here orders the two, so
        // the credentials may come from the info held before the refresh.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                ApplicationInit.ReloadFrontUserInfo();
            }
        });
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Credentials are set before Connect inside the same task, so Connect never starts
                // before SetVpnConfig has been called.
                InitVpnConfig_MainPage();
                UiInterfaceAndroid.Connect();
            }
        });
    }
    private void VpnDisConnect() {

        // DisConnect runs off the main thread. The button change arrives later through
        // OnStatusChange.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                UiInterfaceAndroid.DisConnect();
            }
        });

    }

    /**
     * 每30秒刷新一次用户信息,更新消息提示图标
     */
    private void LoopReloadFrontUserInfoToGetMessage() {
        // Runs every 1000 * 30 = 30000 ms. After the refresh it picks the More icon: the plain
        // icon when HasReadFeedback is true, the news icon otherwise. View changes are posted to
        // the main thread. Any exception, including a null user info, is ignored until the next
        // run.
        reloadFrontUserInfoTimer = kmgThread.RunRepeat(1000 * 30, new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationInit.ReloadFrontUserInfo();
                    final Rpc.FrontUserInfo userInfo = ApplicationInit.GetFrontUserInfo();
                    if (userInfo.HasReadFeedback) {
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.button_more)).setImageResource(R.drawable.icon_more);
                            }
                        });
                    } else {
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.button_more)).setImageResource(R.drawable.icon_more_has_news);
                            }
                        });
                    }
                }catch (Exception e){
                    //不作处理
                }
            }
        });
    }



    /**
     * 连接或断开成功后显示插页广告,并重新加载广告
     */
    private void ShowAdsAfterConnectOrDisConnectSuccess(final boolean isConnectSuccess){
        // Here an interstitial is tried before video, the reverse of the watch-video button. The
        // ad shown is reported as an ad show. After a disconnect the report waits 3 s; after a
        // connect it is sent at once.
        if(adListManagerClass!=null && adListManagerClass.IsInterstitialReady()){
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isConnectSuccess) {
                            Thread.sleep(3000);
                        }
                        //发送访问广告ID 的信息给后台
                        Rpc.GetDefaultClient().AdsShowByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                    } catch (Exception e) {
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
            // Only the report is delayed; the ad is shown immediately.
            adListManagerClass.ShowInterstitialAds();
        }else if(adListManagerClass!=null && adListManagerClass.IsVideoReady()){
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isConnectSuccess) {
                            Thread.sleep(3000);
                        }
                        //发送访问广告ID 的信息给后台
                        Rpc.GetDefaultClient().AdsShowByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                    } catch (Exception e) {
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
            adListManagerClass.ShowVideoAds();
        }

        // Reloads for the new state: interstitials only after a connect, video and interstitials
        // after a disconnect. This runs whether or not an ad was shown above.
        if(isConnectSuccess){
            if(adListManagerClass!=null ){
                adListManagerClass.LoadInterstitialAd();
            }
        }else{
            if(adListManagerClass!=null ){
                adListManagerClass.LoadVideoAndInterstitialAd();
            }
        }

    }



    public void OnVpnStatusChange(final String status) {
        // View work is posted through RunOnMainThread because this method is called from the VPN
        // callback thread as well as from initView.
        kmgThread.RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                // For Connected, the button becomes Disconnect and the home image is selected. An
                // ad is shown only if LoadProfile was already set. The key is written just after
                // this check, so the first successful connection shows no ad.
                if (kmgString.IsEqual(status, Connected)) {
                    ((Button) findViewById(R.id.button_connect)).setText("Disconnect");
                    findViewById(R.id.button_connect).setBackgroundResource(R.drawable.home_button_disconnect_selector);
                    findViewById(R.id.homeImageView).setSelected(true);


                    try{
                        String profile = kmgKvdb.Get(LoadProfile, String.class);
                        if(!kmgString.isNullOrEmpty(profile)){
                        ShowAdsAfterConnectOrDisConnectSuccess(true);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        // Marks that a connection has succeeded. If the write fails, it is printed
                        // and later checks still see an empty key.
                        kmgKvdb.Set(LoadProfile,"1");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Switches the bottom button to watch-video. That method also starts an ad
                    // preload for whatever status it reads at that moment.
                    showWatchVideo();
                    //连接Connect 3s之后发送统计
                    kmgThread.RunOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reports the successful connection 3000 ms after the Connected
                                // status.
                                Thread.sleep(3000);
                                Rpc.GetDefaultClient().ConnectedSuccessWithPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                            } catch (Exception e) {
                                //发送异常信息给后台
                                try {
                                    Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                }else if (kmgString.IsEqual(status, Connecting)) {
                    ((Button) findViewById(R.id.button_connect)).setText(status);
                    // For Connecting, the status word itself is the label, with the disconnect
                    // style, so a press cancels.
                    findViewById(R.id.button_connect).setBackgroundResource(R.drawable.home_button_disconnect_selector);
                } else if (kmgString.IsEqual(status, DisConnecting)) {
                    ((Button) findViewById(R.id.button_connect)).setText("Disconnecting");
                    // For DisConnecting, the label is "Disconnecting" with the disconnect style.
                    findViewById(R.id.button_connect).setBackgroundResource(R.drawable.home_button_disconnect_selector);
                } else if (kmgString.IsEqual(status, DisConnected)) {
                    ((Button) findViewById(R.id.button_connect)).setText("Connect");
                    // For DisConnected, the button resets, the home image is unselected and the
                    // watch-video image is restored before the profile check below.
                    findViewById(R.id.button_connect).setBackgroundResource(R.drawable.home_button_connect_selector);
                    findViewById(R.id.homeImageView).setSelected(false);
                    ((ImageView)findViewById(R.id.main_page_bottom)).setImageDrawable(getResources().getDrawable(R.drawable.btn_watch_video));
                    // With no LoadProfile, the install-profile state comes back. Otherwise an ad
                    // is shown after the disconnect only when no native ad is ready.
                    try{
                        String profile = kmgKvdb.Get(LoadProfile, String.class);
                        if(kmgString.isNullOrEmpty(profile)){
                            showLoadProfile();
                        }else{
                            if(!isNativeAdReady) {
                            ShowAdsAfterConnectOrDisConnectSuccess(false);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    ((Button) findViewById(R.id.button_connect)).setText("Connect");
                    // Any status not matched above gets the disconnected look and leaves ads and
                    // the bottom button alone.
                    findViewById(R.id.button_connect).setBackgroundResource(R.drawable.home_button_connect_selector);
                    findViewById(R.id.homeImageView).setSelected(false);
                }
            }
        });

    }

    private void InitVpnCallBack_MainPage() {
        // Init is called on a new plain thread, so onCreate does not wait for it. Both callbacks
        // route UI work through kmgThread because they may not be called on the main thread.
        new Thread(new Runnable()  {
            @Override
            public void run() {
                UiInterfaceAndroid.Init(
                        new UiInterfaceAndroid.ConnectRequestInterface() {
                            @Override
                            public void OnError(final String errorMessage) {
                                // The error text is matched by substring, in this order:
                                // unreachable network, timeouts, data used up, policy message, VPN
                                // permission, empty text (ignored), then everything else gets a
                                // generic restart prompt. The two AlertOkSync calls run directly
                                // on this background task; the other alerts are posted to the main
                                // thread.
                                kmgThread.RunOnAsyncThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //网络质量低，连接超时，网络不可达
                                        if (errorMessage.contains("ENETUNREACH")) {
                                            kmgAlert.AlertOkSync("Connection lost. Please check you network and retry.", "confirm", MainActivity.this);
                                        } else if (errorMessage.contains("time out") || errorMessage.contains("network is unreachable")) {
                                            kmgLog.Log("info", errorMessage);
                                            kmgAlert.AlertOkSync("Connection timed out. Please check you network and retry.", "confirm", MainActivity.this);
                                        } else if (errorMessage.contains("您没有流量了")) { //流量使用完毕 弹出提示信息
                                            kmgThread.RunOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SVProgressHUD.showErrorWithStatus(MainActivity.this, "Sorry, your subscription has expired.");

                                                }
                                            });
                                        } else if(errorMessage.contains("For policy reasons")){
                                            // For policy errors, the message from the VPN layer is
                                            // shown word for word.
                                            kmgThread.RunOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    kmgAlert.ShowAlertView("Prompt", errorMessage, MainActivity.this, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    });
                                                }
                                            });
                                        } else if (errorMessage.contains("vpn连接权限") || errorMessage.contains("permission denied")) {
                                            // Matches either the Chinese VPN-permission text or
                                            // "permission denied" and asks the user to accept the
                                            // profile prompt.
                                            kmgThread.RunOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    kmgAlert.ShowAlertView("Prompt", "Permission denied! Please choose OK when Install Profile!", MainActivity.this, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    });
                                                }
                                            });
                                        } else if (errorMessage.equals(""))  {
                                            //空错误信息不提示
                                        } else {
                                            // Unmatched messages are logged before the generic
                                            // prompt, so the raw text stays visible in the log.
                                            kmgLog.Log("info----------", errorMessage);
                                            kmgThread.RunOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    kmgAlert.ShowAlertView("Prompt", "Because of the system`s bug, please restart your app of mobile phone, FastLemon will work for you. ", MainActivity.this, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            @Override
                            public void OnStatusChange(String status) {
                                // Passes the status straight on; OnVpnStatusChange handles the
                                // switch to the main thread.
                                OnVpnStatusChange(status);
                            }
                        });
            }
        }).start();

    }
    /** 初始化Vpn配置 */
    private void InitVpnConfig_MainPage() {
        // Passes the user's Id and Sk from the cached user info to the VPN layer. Any failure,
        // such as no user info yet, is printed, and Connect still runs afterwards.
        try {
            Rpc.FrontUserInfo info = ApplicationInit.GetFrontUserInfo();
            kmgRpcGoAndJava__Gen.SetVpnConfig(info.Id, info.Sk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*LoadAd 加载广告
    IsAdReady(); 广告是否加载成功
    ShowAd 显示广告*/
    interface AdAction{
        /**
         * Each network wrapper below follows the same rules: LoadAd does nothing while an ad is
         * already loaded, and ShowAd does nothing unless an ad is ready.
         */
        void LoadAd();
        boolean IsAdReady();
        void ShowAd();
    }

    /**
     * The listener callbacks set readiness, and IsAdReady reads only this flag.
     */
    private class MobfoxObjectClass implements InterstitialAdListener,AdAction{
        private InterstitialAd interstitial;
        private boolean isInterstitialReady;

        /**
         * Creates the Mobfox interstitial with this wrapper as its listener and sets the inventory
         * hash. No load starts until LoadAd is called.
         */
        MobfoxObjectClass(Context ctx,String hashID){
            interstitial = new InterstitialAd(ctx);
            interstitial.setListener(this);
            interstitial.setInventoryHash(hashID);
        }


        /**加载广告*/
        public void LoadAd(){
            if(interstitial!=null) {
                if (!this.isInterstitialReady) {
                    interstitial.load();
                }
            }
        }

        @Override
        public boolean IsAdReady() {
            return this.isInterstitialReady;
        }

        @Override
        public void ShowAd() {
            if(this.IsAdReady()){
                // The flag is cleared before show so a second tap cannot show the same ad. load is
                // then called directly, not through LoadAd, to fetch the next one.
                this.isInterstitialReady = false;
                interstitial.show();
                interstitial.load();
            }
        }


        @Override
        public void onInterstitialLoaded(InterstitialAd interstitialAd) {
            kmgLog.Log("Mobfox 加载成功");
            isInterstitialReady = true;
        }

        @Override
        public void onInterstitialFailed(InterstitialAd interstitialAd, Exception e) {
            kmgLog.Log("Mobfox 加载失败");
            isInterstitialReady = false;
            // On failure, LoadAd is retried 3 s later on the main thread, with no limit on
            // attempts.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3*1000);
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadAd();
                            }
                        });
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onInterstitialShown(InterstitialAd interstitialAd) {

        }

        @Override
        public void onInterstitialClicked(InterstitialAd interstitialAd) {

        }

        @Override
        public void onInterstitialClosed(InterstitialAd interstitialAd) {
            // Counts a closed Mobfox interstitial as a successful view.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                    } catch (Exception e) {
                        kmgLog.Log("广告观看成功次数统计失败");
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onInterstitialFinished() {

        }
    }



    private class FlurryObjectClass implements FlurryAdInterstitialListener,AdAction{
        private FlurryAdInterstitial flurryAdInterstitial;
        private String adSpaceName;
        private Context context;

        /**
         * Flurry is initialised with the app id from resources when the wrapper is built. The ad
         * object is created later, in LoadAd.
         */
        FlurryObjectClass(Context ctx,String adSpaceName){
            context = ctx;
            this.adSpaceName = adSpaceName;
            FlurryAgent.init(ctx,getString(R.string.flurry_app_id));
        }
        @Override
        public void LoadAd() {
            // A new FlurryAdInterstitial is built for each fetch unless the current one is ready.
            // A later LoadAd call can therefore replace an object whose fetch is still running.
            if(flurryAdInterstitial==null || !flurryAdInterstitial.isReady()){
                flurryAdInterstitial = new FlurryAdInterstitial(context, adSpaceName);
                flurryAdInterstitial.setListener(this);
                flurryAdInterstitial.fetchAd();
            }
        }

        @Override
        public boolean IsAdReady() {
            if(flurryAdInterstitial==null){
                return false;
            }else{
                return flurryAdInterstitial.isReady();
            }
        }

        @Override
        public void ShowAd() {
            if(IsAdReady()){
                flurryAdInterstitial.displayAd();
                // Starts the next fetch right after display. LoadAd keeps the current object only
                // if it still reports ready.
                this.LoadAd();
            }
        }

        @Override
        public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
            kmgLog.Log("Flurry 加载成功");
        }

        @Override
        public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

            // Flurry counts the view when the ad is displayed, while Mobfox and Facebook count it
            // when the ad closes.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                    } catch (Exception e) {
                        kmgLog.Log("广告观看成功次数统计失败");
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
            kmgLog.Log("Flurry 播放成功");
        }

        @Override
        public void onClose(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
            kmgLog.Log("Flurry 加载失败", flurryAdInterstitial.getAdSpace());

            // Retries 3 s after any error, with no limit. Unlike the other wrappers, LoadAd is
            // called on the background thread itself rather than posted to the main thread.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        LoadAd();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each new ad object switches between two placement ids: placement a, then b, then a again.
     */
    private class FacebookObjectClass implements AdAction,com.facebook.ads.InterstitialAdListener{
        private com.facebook.ads.InterstitialAd facebookInterstitialAd;
        /**
         * 0 means the next new ad uses placement a; 1 means placement b. It flips every time an ad
         * object is created.
         */
        private int adPlacementNum = 0;
        /**
         * Retries scheduled since the last load or display. New retries stop once it reaches 20.
         */
        private int loadCountLimit = 0;

        @Override
        public void LoadAd() {
            if(facebookInterstitialAd==null || !facebookInterstitialAd.isAdLoaded()){
                if(adPlacementNum==0){
                    facebookInterstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(),  getString(R.string.facebook_ad_placement_a));
                    adPlacementNum =1;
                }else if(adPlacementNum==1){
                    facebookInterstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(),  getString(R.string.facebook_ad_placement_b));
                    adPlacementNum = 0;
                }

                facebookInterstitialAd.setAdListener(this);
                // Registers a device id as a test device before each load.
                AdSettings.addTestDevice("CA58A7FE3749A50EFFC29EF274F786D9");
                facebookInterstitialAd.loadAd();
            }
        }

        @Override
        public boolean IsAdReady() {
            return facebookInterstitialAd!=null && facebookInterstitialAd.isAdLoaded();
        }

        @Override
        public void ShowAd() {
            // Showing does not start the next load; onInterstitialDisplayed does that.
            if(facebookInterstitialAd!=null && facebookInterstitialAd.isAdLoaded()){
                facebookInterstitialAd.show();
            }
        }

        /**
         * Called from AdListManagerClass.FacebookSDKDestroy when the activity is destroyed.
         */
        public void OnDestroy(){
            if(facebookInterstitialAd!=null){
                facebookInterstitialAd.destroy();
            }
        }

        @Override
        public void onError(Ad ad, final AdError adError) {
            kmgLog.Log("info", "Facebook error facebook广告加载失败", adError.getErrorMessage());


                // Retries while fewer than 20 have been made since the last success or display.
                if(loadCountLimit<20) {
                    int sleepTime=0;
                    // Wait times by error code: network error 5 s, no fill 30 s, 1002 30 minutes,
                    // 2000 5 s, 2001 30 s, any other code 0 ms. For example, a no-fill error waits
                    // 30000 ms, then calls LoadAd on the main thread, which switches to the other
                    // placement.
                    if(adError.getErrorCode()==AdError.NETWORK_ERROR_CODE){
                        sleepTime = 5*1000;//5s 重试
                    }else if(adError.getErrorCode()==AdError.NO_FILL_ERROR_CODE){
                        sleepTime = 30*1000;//30s 重试
                    }else if(adError.getErrorCode()==1002){
                        sleepTime = 30*60*1000;//30分钟 重试
                    }else if(adError.getErrorCode()==2000){
                        sleepTime = 5*1000;//5s 重试
                    }else if(adError.getErrorCode()==2001){
                        sleepTime = 30*1000;//30s 重试
                    }


                    final int finalSleepTime = sleepTime;
                    kmgThread.RunOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(finalSleepTime);
                                kmgThread.RunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadAd();
                                        // Incremented on the main thread after the retry has been
                                        // sent, so the limit of 20 counts retries actually made.
                                        loadCountLimit++;
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            kmgLog.Log("info", "Facebook loaded facebook广告加载完成");
            // A successful load restores the full retry budget.
            loadCountLimit = 0;
        }

        @Override
        public void onAdClicked(Ad ad) {
            kmgLog.Log("info", "Facebook loaded facebook广告被点击");

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            kmgLog.Log("info", "Facebook loaded facebook广告播放完成");
            loadCountLimit = 0;
            // The next load is posted to the main thread as soon as this ad is displayed. LoadAd's
            // isAdLoaded check decides whether a new object is made.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    kmgThread.RunOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadAd();
                        }
                    });
                }
            });

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

            // Counts a dismissed Facebook interstitial as a successful view.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                    } catch (Exception e) {
                        kmgLog.Log("广告观看成功次数统计失败");
                        //发送异常信息给后台
                        try {
                            Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });


            kmgLog.Log("info", "Facebook loaded facebook广告消失");
        }
    }

    private class AdmobInterstitialObjectClass implements AdAction{
        private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
        @Override
        public void LoadAd() {
            // The ad object and its listener are built fresh whenever nothing is loaded, then
            // requestNewInterstitial starts the load.
            if(googleInterstitialAd==null || !googleInterstitialAd.isLoaded()){
                googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
                googleInterstitialAd.setAdUnitId(getString(R.string.admob_ad_unit_id));
                googleInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        // Closing an ad at once requests the next one on the same object.
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                        // AdMob counts the view when the ad opens.
                        kmgThread.RunOnAsyncThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                                } catch (Exception e) {
                                    kmgLog.Log("广告观看成功次数统计失败");
                                    //发送异常信息给后台
                                    try {
                                        Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdLoaded() {
                        kmgLog.Log("google插页广告加载完成");
                    }
                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        kmgLog.Log("google插页广告加载失败");
                        // A failed load is retried after 2 s on the main thread, with no limit on
                        // attempts.
                        kmgThread.RunOnAsyncThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2 * 1000);
                                    kmgThread.RunOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestNewInterstitial();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                requestNewInterstitial();
            }
        }

        @Override
        public boolean IsAdReady() {
            return (googleInterstitialAd!=null  && googleInterstitialAd.isLoaded());
        }

        @Override
        public void ShowAd() {
            if(googleInterstitialAd!=null  && googleInterstitialAd.isLoaded()){
                googleInterstitialAd.show();
            }
        }

        private void requestNewInterstitial() {
            // Sends a request only when nothing is loaded and no load is in progress, so repeated
            // retries do not stack requests.
            if((googleInterstitialAd==null || !googleInterstitialAd.isLoaded()) && !googleInterstitialAd.isLoading()){
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Builds one wrapper per network named in the server's AndroidAdOrderList. Unknown names are
     * ignored, and a repeated name builds a new wrapper that replaces the earlier one.
     */
    private class AdListManagerClass{
        private FacebookObjectClass facebookObjectClass;
        private AdmobInterstitialObjectClass admobInterstitialObjectClass;
        private MobfoxObjectClass mobfoxObjectClass;
        private FlurryObjectClass flurryObjectClass;

        /**
         * Stays null if reading the user info throws. LoadVideoAndInterstitialAd,
         * LoadInterstitialAd and ShowInterstitialAds then do nothing.
         */
        private Rpc.FrontUserInfo userInfo;
        AdListManagerClass(){
            try {
                userInfo = ApplicationInit.GetFrontUserInfo();

                for(String adName:userInfo.AndroidAdOrderList){
                    if(kmgString.IsEqual("Facebook",adName)){
                        facebookObjectClass = new FacebookObjectClass();
                    }else if(kmgString.IsEqual("AdmobInterstitial",adName)){
                        admobInterstitialObjectClass = new AdmobInterstitialObjectClass();
                    }else if(kmgString.IsEqual("Mobfox",adName)){
                        mobfoxObjectClass = new MobfoxObjectClass(MainActivity.this,getString(R.string.mobfox_ad_id));
                    }else if(kmgString.IsEqual("Flurry",adName)){
                        flurryObjectClass = new FlurryObjectClass(MainActivity.this,getString(R.string.flurry_ad_id));
                    }
                }

                // Starts loading every network created above and reports one ad fetch. Errors
                // during setup are uploaded and printed.
                LoadVideoAndInterstitialAd();
            }catch (Exception e){
                //发送异常信息给后台
                try {
                    Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

        }

        /**
         * Calls LoadAd on each created wrapper, then reports an ad fetch on a background thread.
         */
        public void LoadVideoAndInterstitialAd(){
            if (userInfo != null) {
                if (facebookObjectClass != null) {
                    facebookObjectClass.LoadAd();
                }
                if(admobInterstitialObjectClass!=null){
                    admobInterstitialObjectClass.LoadAd();
                }
                if(mobfoxObjectClass!=null){
                    mobfoxObjectClass.LoadAd();
                }
                if(flurryObjectClass!=null){
                    flurryObjectClass.LoadAd();
                }

                //发送访问广告ID 的信息给后台
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rpc.GetDefaultClient().AdsGetByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                        } catch (Exception e) {
                            //发送异常信息给后台
                            try {
                                Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
        /**
         * Calls LoadAd on each created wrapper, then reports an ad fetch, like
         * LoadVideoAndInterstitialAd.
         */
        public void LoadInterstitialAd(){
            if (userInfo != null) {
                if (facebookObjectClass != null) {
                    facebookObjectClass.LoadAd();
                }
                if(admobInterstitialObjectClass!=null){
                    admobInterstitialObjectClass.LoadAd();
                }
                if(mobfoxObjectClass!=null){
                    mobfoxObjectClass.LoadAd();
                }
                if(flurryObjectClass!=null){
                    flurryObjectClass.LoadAd();
                }

                //发送访问广告ID 的信息给后台
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rpc.GetDefaultClient().AdsGetByIdAndPlatform(ApplicationInit.GetClientRequestContext(), "Android");
                        } catch (Exception e) {
                            //发送异常信息给后台
                            try {
                                Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(), "Main页面" + e.getMessage(), "Android Version:" + android.os.Build.VERSION.RELEASE + "  SDK Vsersion:" + android.os.Build.VERSION.SDK_INT, "厂商: " + android.os.Build.BRAND + "  型号:" + android.os.Build.MODEL);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        public boolean IsVideoReady() {
            // Video readiness comes from the activity's AdManagerObjectClass, not from the
            // wrappers held here.
            return adManagerObjectClass.IsAdsReadyWhenClickWatchVideoButton();
        }

        public boolean IsInterstitialReady() {
            // True if any created network holds a loaded ad, whatever the server order.
            return (facebookObjectClass!=null && facebookObjectClass.IsAdReady()) ||
                    (admobInterstitialObjectClass!=null && admobInterstitialObjectClass.IsAdReady()) ||
                    (mobfoxObjectClass!=null && mobfoxObjectClass.IsAdReady()) ||
                    (flurryObjectClass!=null && flurryObjectClass.IsAdReady());
        }



        public void ShowVideoAds() {
            // Passes the show to AdManagerObjectClass.ShowVideoAdsFirst.
            adManagerObjectClass.ShowVideoAdsFirst();
        }
        public void ShowInterstitialAds(){
            if (userInfo != null) {
                // Shows the first ready ad in server order. For example, with the order [Mobfox,
                // Facebook] and both ready, Mobfox is shown and the loop returns. If none is
                // ready, nothing is shown.
                for(String adName:userInfo.AndroidAdOrderList){
                    if(kmgString.IsEqual("Facebook",adName) && facebookObjectClass!=null && facebookObjectClass.IsAdReady()){
                        facebookObjectClass.ShowAd();
                        return;
                    }
                    if(kmgString.IsEqual("AdmobInterstitial",adName) && admobInterstitialObjectClass!=null && admobInterstitialObjectClass.IsAdReady()){
                        admobInterstitialObjectClass.ShowAd();
                        return;
                    }
                    if(kmgString.IsEqual("Mobfox",adName) && mobfoxObjectClass!=null && mobfoxObjectClass.IsAdReady()){
                        mobfoxObjectClass.ShowAd();
                        return;
                    }
                    if(kmgString.IsEqual("Flurry",adName) && flurryObjectClass!=null && flurryObjectClass.IsAdReady()){
                        flurryObjectClass.ShowAd();
                        return;
                    }
                }
            }
        }
        /**
         * Only the Facebook wrapper is released here.
         */
        public void FacebookSDKDestroy(){
            if(facebookObjectClass!=null){
                facebookObjectClass.OnDestroy();
            }
        }
    }
}
