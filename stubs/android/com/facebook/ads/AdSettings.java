// Stand-in for the interstitial ad SDK of this package, which can't be had: loads answer at once as ready ads and shows show nothing.
package com.facebook.ads;

public class AdSettings {
    /** Marks a device as a test device; the stand-in serves no real ads, so there is nothing to do. */
    public static void addTestDevice(String deviceHash) {
    }
}
