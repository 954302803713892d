// Stand-in for the interstitial ad SDK of this package, which can't be had: fetches answer at once as ready ads and displays show nothing.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private boolean ready = false;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onFetched(FlurryAdInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void displayAd() {
        if (!ready) {
            return;
        }
        ready = false;
        // Display and close come in one task here, while the real SDK sends onClose only when the
        // user closes the ad, and onClicked if it is tapped.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisplay(FlurryAdInterstitial.this);
                }
                if (listener != null) {
                    listener.onClose(FlurryAdInterstitial.this);
                }
            }
        });
    }

    public String getAdSpace() {
        return adSpace;
    }
}
