// Stand-in for the interstitial ad SDK of this package, which can't be had: preloads answer at once as ready ads and shows show nothing.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    final Context context;
    final String placementId;
    boolean preload;
    AerServEventListener eventListener;

    public AerServConfig(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.eventListener = listener;
        return this;
    }
}
