/*
 * Keeps two pairs of AerServ ads, one for the connect button and one for the watch-video button,
 * each pair holding an interstitial and a video placement. Each inner AerservObjectClass builds
 * its configs with listener objects, starts loading both ads at once, and tracks readiness in two
 * flags that only listener events set to true. The outer methods start loads and report whether
 * either ad of a pair is ready, or show one ad of a pair with the other as fallback. A dismiss
 * event reports the view to the backend over Rpc on a background thread and begins a reload.
 */
package com.talleren.fastlemon.android_free;

import Rpc.Rpc;

import android.content.Context;
import android.os.Build;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.kmgAndroid.kmgLog;
import com.kmgAndroid.kmgThread;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;

import java.util.List;

public class AdManagerObjectClass {

    /**
     * Pair used by the connect flow; IsAdsReadyWhenClickConnectButton and ShowInterstitialAdsFirst
     * read it.
     */
    private AerservObjectClass aerservObjectClassClickConnectButton;
    /**
     * Pair used by the watch-video flow; IsAdsReadyWhenClickWatchVideoButton and ShowVideoAdsFirst
     * read it.
     */
    private AerservObjectClass aerservObjectClassClickWatchVideoButton;

    //一组广告对象用于点击连接按钮的场景，另一组用于点击观看视频按钮的场景
    AdManagerObjectClass(Context ctx)
    {
        // Building each pair starts both of its loads right away, so ads begin preloading as soon
        // as this manager exists.
        aerservObjectClassClickConnectButton = new AerservObjectClass(ctx,"YOUR_CONNECT_INTERSTITIAL_PLACEMENT_ID","YOUR_CONNECT_VIDEO_PLACEMENT_ID");
        aerservObjectClassClickWatchVideoButton = new AerservObjectClass(ctx, "YOUR_WATCH_INTERSTITIAL_PLACEMENT_ID", "YOUR_WATCH_VIDEO_PLACEMENT_ID");

    }

    /**
     * 点击connect按钮时，触发加载并返回是否有准备好的广告
     */
    public boolean IsAdsReadyWhenClickConnectButton()
    {
        // The loads finish asynchronously through the listeners, so the returned value reflects
        // events received before this call, not the load it just started; if an ad is already
        // ready its load call does nothing.
        aerservObjectClassClickConnectButton.loadInterstitialAd();
        aerservObjectClassClickConnectButton.loadVideoAd();
        return aerservObjectClassClickConnectButton.isInterstitialReady || aerservObjectClassClickConnectButton.isVideoReady;
    }

    /**
     * 点击观看视频按钮时，触发加载并返回是否有准备好的广告
     */
    public boolean IsAdsReadyWhenClickWatchVideoButton()
    {
        aerservObjectClassClickWatchVideoButton.loadInterstitialAd();
        aerservObjectClassClickWatchVideoButton.loadVideoAd();
        // Same rule as the connect pair: true if either flag is already set.
        return aerservObjectClassClickWatchVideoButton.isInterstitialReady || aerservObjectClassClickWatchVideoButton.isVideoReady;
    }

    public void ShowVideoAdsFirst()
    {
        if(aerservObjectClassClickWatchVideoButton != null)
        {
            // Tries the video first and falls back to the interstitial, or shows a no-video notice
            // when neither is ready.
            aerservObjectClassClickWatchVideoButton.ShowVideoAdFirst();
        }
    }

    public void ShowInterstitialAdsFirst()
    {
        if(aerservObjectClassClickConnectButton  != null)
        {
            // Tries the interstitial first, then the video; if neither is ready nothing is shown.
            aerservObjectClassClickConnectButton.ShowInterstitialAdFirst();
        }
    }

    ///持有一个插页广告和一个视频广告，可以先尝试插页类型，也可以先尝试视频类型，如果有就展示，如果没有则展示另外一个
    private class AerservObjectClass
    {
        private AerServConfig interstitialConfig;
        private AerServConfig videoConfig;
        private AerServInterstitial aerServInterstitial;
        private AerServInterstitial aerServVideo;

        /**
         * Set true only by PRELOAD_READY or AD_LOADED and cleared by failures, completion,
         * dismissal or a show call; the load and show methods branch on them.
         */
        private boolean isInterstitialReady = false;
        private boolean isVideoReady = false;

        private int loadInterstitialFailCountLimit = 0;
        private int loadVideoFailCountLimit = 0;

        private String interstitialPlacementID;
        private String videoPlacementID;
        private Context ctx;

        AerservObjectClass(Context ctx,String interstitialPlacementID,String videoPlacementID)
        {
            this.ctx = ctx;
            this.interstitialPlacementID = interstitialPlacementID;
            this.videoPlacementID = videoPlacementID;

            // Java runs field initializers before this constructor body, so the listener fields
            // are already built and the configs receive non-null listeners.
            this.interstitialConfig = new AerServConfig(ctx, interstitialPlacementID)
                    .setPreload(true).
                    setEventListener(aerServEventListenerInterstitial);

            this.videoConfig = new AerServConfig(ctx, videoPlacementID).setPreload(true).setEventListener(aerServEventListenerVideo);

            // Here both ad objects are null and both flags false, so each call creates a new
            // AerServInterstitial and reports the request.
            loadInterstitialAd();
            loadVideoAd();
        }

        /**
         * Maps SDK events onto isInterstitialReady: PRELOAD_READY and AD_LOADED mark it ready,
         * AD_FAILED and AD_COMPLETED clear it, and AD_DISMISSED also reports and reloads.
         */
        private AerServEventListener aerServEventListenerInterstitial = new AerServEventListener() {
            public void onAerServEvent(AerServEvent event, List<Object> list) {
                switch(event) {
                    case PRELOAD_READY:
                        kmgLog.Log("aerserv 插页广告准备好了",interstitialPlacementID);
                        isInterstitialReady = true;

                        break;
                    case AD_LOADED: {
                        kmgLog.Log("aerserv 插页广告加载完成",interstitialPlacementID);
                        isInterstitialReady = true;

                        break;
                    }
                    case AD_FAILED: {
                        kmgLog.Log("aerserv 插页广告加载失败",interstitialPlacementID);
                        isInterstitialReady = false;

                        break;
                    }
                    case AD_COMPLETED: {
                        kmgLog.Log("aerserv 插页广告播放完成",interstitialPlacementID);
                        isInterstitialReady = false;
                        break;
                    }
                    case AD_DISMISSED: {
                        kmgLog.Log("aerserv 插页广告播放完成,马上消失",interstitialPlacementID);
                        // The success count is sent off the calling thread; if it throws, the
                        // error and device details are uploaded, and a failure there is only
                        // printed.
                        kmgThread.RunOnAsyncThread(new Runnable(){

                            @Override
                            public void run() {
                                try{
                                    Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(),"Android");
                                }catch(Exception e)
                                {
                                    kmgLog.Log("广告观看成功次数统计失败");
                                    try{
                                        Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(),
                                                "Main页面"+e.getMessage(),
                                                "Android Version:" + Build.VERSION.RELEASE + "  SDK Vsersion:" + Build.VERSION.SDK_INT,
                                                "厂商: " + Build.BRAND + "  型号:" + Build.MODEL);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }});

                        // The object still exists and the flag is now false, so this load call
                        // only drops the old object; a new one is created on the next load call,
                        // such as the one after a later show or readiness check.
                        isInterstitialReady = false;
                        loadInterstitialFailCountLimit = 0;
                        loadInterstitialAd();
                        break;
                    }
                }
            }
        };
        /**
         * Same event handling as the interstitial listener but for isVideoReady; AD_COMPLETED
         * clears the flag without logging.
         */
        private AerServEventListener aerServEventListenerVideo = new AerServEventListener() {
            public void onAerServEvent(AerServEvent event, List<Object> list) {
                switch(event) {
                    case PRELOAD_READY:
                        kmgLog.Log("aerserv 视频广告准备好了",videoPlacementID);
                        isVideoReady = true;
                        break;
                    case AD_LOADED: {
                        kmgLog.Log("aerserv 视频广告加载完成",videoPlacementID);
                        isVideoReady = true;
                        break;
                    }
                    case AD_FAILED: {
                        kmgLog.Log("aerserv 视频广告加载失败",videoPlacementID);
                        isVideoReady = false;
                        break;
                    }
                    case AD_COMPLETED : {
                        isVideoReady = false;
                        break;
                    }
                    case AD_DISMISSED: {
                        kmgLog.Log("aerserv 视频广告播放完成",videoPlacementID);
                        kmgThread.RunOnAsyncThread(new Runnable(){

                            @Override
                            public void run() {
                                try{
                                    Rpc.GetDefaultClient().SuccessByIdAndPlatform(ApplicationInit.GetClientRequestContext(),"Android");
                                }catch(Exception e)
                                {
                                    kmgLog.Log("广告观看成功次数统计失败");
                                    try{
                                        Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(),
                                                "Main页面"+e.getMessage(),
                                                "Android Version:" + Build.VERSION.RELEASE + "  SDK Vsersion:" + Build.VERSION.SDK_INT,
                                                "厂商: " + Build.BRAND + "  型号:" + Build.MODEL);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }});

                        // Same two-step reload as the interstitial: this call drops the shown
                        // object.
                        isVideoReady = false;
                        loadVideoFailCountLimit = 0;
                        loadVideoAd();
                        break;
                    }
                }
            }
        };

        /**
         * Steps through states driven by the object and the flag: with an object that isn't ready
         * it drops the object, with no object and no ready flag it builds one from videoConfig and
         * reports the request, and when the flag is set it does nothing. For example, after
         * AD_FAILED the object is non-null and the flag false, so two calls are needed before a
         * new request goes out.
         */
        public void loadVideoAd() {
            kmgLog.Log("开始加载视频=====",videoPlacementID);

            if (this.aerServVideo != null && !isVideoReady) {
                this.aerServVideo = null;
            }
            else if(aerServVideo == null && !isVideoReady) {
                this.aerServVideo = new AerServInterstitial(videoConfig);
                // Each new ad object triggers one AdsGetByIdAndPlatform report on a background
                // thread, with the same error-log upload on failure as the dismiss handler.
                kmgThread.RunOnAsyncThread(new Runnable(){

                    @Override
                    public void run() {
                        try{
                            Rpc.GetDefaultClient().AdsGetByIdAndPlatform(ApplicationInit.GetClientRequestContext(),"Android");
                        }catch(Exception e)
                        {
                            try{
                                Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(),
                                        "Main页面"+e.getMessage(),
                                        "Android Version:" + Build.VERSION.RELEASE + "  SDK Vsersion:" + Build.VERSION.SDK_INT,
                                        "厂商: " + Build.BRAND + "  型号:" + Build.MODEL);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }});
            }
        }

        /**
         * Same steps as loadVideoAd, applied to the interstitial object, its flag and
         * interstitialConfig.
         */
        public void loadInterstitialAd() {
            kmgLog.Log("开始加载插页=====",interstitialPlacementID);

            if (this.aerServInterstitial != null && !isInterstitialReady) {
                this.aerServInterstitial = null;
            }
            else if(aerServInterstitial == null && !isInterstitialReady) {
                this.aerServInterstitial = new AerServInterstitial(interstitialConfig);
                kmgThread.RunOnAsyncThread(new Runnable(){

                    @Override
                    public void run() {
                        try{
                            Rpc.GetDefaultClient().AdsGetByIdAndPlatform(ApplicationInit.GetClientRequestContext(),"Android");
                        }catch(Exception e)
                        {
                            try{
                                Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(),
                                        "Main页面"+e.getMessage(),
                                        "Android Version:" + Build.VERSION.RELEASE + "  SDK Vsersion:" + Build.VERSION.SDK_INT,
                                        "厂商: " + Build.BRAND + "  型号:" + Build.MODEL);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }});
            }
        }

        public void ShowVideoAdFirst()
        {
            // Both the object and its flag must be set; the flag is cleared right after show so a
            // repeated tap can't show the same ad again before a new ready event.
            if(aerServVideo != null && isVideoReady)
            {
                aerServVideo.show();
                this.isVideoReady = false;
            }
            else if(aerServInterstitial != null && isInterstitialReady)
            {
                aerServInterstitial.show();
                this.isInterstitialReady = false;
            }
            else
            {
                SVProgressHUD.showInfoWithStatus(ctx,"We are sorry there's no video for you.Please come back later.");
            }

            // Both loads run after any branch: the ad just shown now has an object but no ready
            // flag, so its load drops it, while an ad still ready is left alone.
            loadInterstitialAd();
            loadVideoAd();
        }

        public void ShowInterstitialAdFirst()
        {
            // Mirror of ShowVideoAdFirst with the order swapped and without the no-video notice.
            if(aerServInterstitial != null && isInterstitialReady)
            {
                aerServInterstitial.show();
                this.isInterstitialReady = false;
            }
            else if(aerServVideo != null && isVideoReady)
            {
                aerServVideo.show();
                this.isVideoReady = false;
            }



            loadInterstitialAd();
            loadVideoAd();
        }
    }
}
