// Stand-in for the interstitial ad SDK of this package, which can't be had: preloads answer at once as ready ads and shows show nothing.
package com.aerserv.sdk;

import android.content.Context;

public class AerServSdk {
    /** SDK start-up; the stand-in needs none. */
    public static void init(Context context, String appId) {
    }
}
