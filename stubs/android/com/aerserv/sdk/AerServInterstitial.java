// Stand-in for the interstitial ad SDK of this package, which can't be had: preloads answer at once as ready ads and shows show nothing.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * With a preload config the ad loads on construction and PRELOAD_READY follows on the main
 * thread. show() on a ready ad sends AD_COMPLETED then AD_DISMISSED and uses the ad up; without
 * preload, show() first sends AD_LOADED.
 */
public class AerServInterstitial {
    private final AerServConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    send(AerServEvent.PRELOAD_READY);
                }
            });
        }
    }

    public void show() {
        final boolean loadFirst = !config.preload && !ready;
        if (!ready && !loadFirst) {
            return;
        }
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loadFirst) {
                    send(AerServEvent.AD_LOADED);
                }
                send(AerServEvent.AD_COMPLETED);
                send(AerServEvent.AD_DISMISSED);
            }
        });
    }

    private void send(AerServEvent event) {
        AerServEventListener listener = config.eventListener;
        if (listener != null) {
            listener.onAerServEvent(event, new ArrayList<Object>());
        }
    }
}
