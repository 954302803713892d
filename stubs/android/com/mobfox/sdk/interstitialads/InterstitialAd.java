// Stand-in for the interstitial ad SDK of this package, which can't be had: loads answer at once as ready ads and shows show nothing.
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private String inventoryHash;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Shown and closed come in one task here, while the real SDK sends onInterstitialClosed
        // only when the user closes the ad.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(InterstitialAd.this);
                }
                if (listener != null) {
                    listener.onInterstitialClosed(InterstitialAd.this);
                }
            }
        });
    }
}
