// Stand-in for the interstitial ad SDK of this package, which can't be had: loads answer at once as ready ads and shows show nothing.
package com.facebook.ads;

public interface Ad {
}
