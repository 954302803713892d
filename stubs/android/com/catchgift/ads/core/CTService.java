// Stand-in for the ad SDK of this package, which can't be had: its set-up call does nothing.
package com.catchgift.ads.core;

import android.content.Context;

public class CTService {
    public static void loadMulAds(String appId, Context context) {
    }
}
