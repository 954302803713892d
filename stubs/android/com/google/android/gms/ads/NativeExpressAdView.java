// Stand-in for the interstitial and native ad SDK of this package, which can't be had: loads answer at once as ready ads and shows show nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view: a load answers onAdLoaded on the main thread and nothing is drawn. */
public class NativeExpressAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private int pendingLoads = 0;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        pendingLoads++;
        main.post(new Runnable() {
            @Override
            public void run() {
                pendingLoads--;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoading() {
        return pendingLoads > 0;
    }
}
