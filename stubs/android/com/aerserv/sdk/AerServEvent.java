// Stand-in for the interstitial ad SDK of this package, which can't be had: preloads answer at once as ready ads and shows show nothing.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY,
    AD_LOADED,
    AD_FAILED,
    AD_COMPLETED,
    AD_DISMISSED
}
