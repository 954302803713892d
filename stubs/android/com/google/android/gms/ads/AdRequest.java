// Stand-in for the interstitial and native ad SDK of this package, which can't be had: loads answer at once as ready ads and shows show nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
