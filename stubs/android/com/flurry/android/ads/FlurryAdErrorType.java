// Stand-in for the interstitial ad SDK of this package, which can't be had: fetches answer at once as ready ads and displays show nothing.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH,
    RENDER,
    CLICK
}
