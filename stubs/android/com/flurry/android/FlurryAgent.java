// Stand-in for the analytics SDK of this package, which can't be had: init does nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void init(Context context, String apiKey) {
    }
}
