// Stand-in for the interstitial and native ad SDK of this package, which can't be had: loads answer at once as ready ads and shows show nothing.
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
