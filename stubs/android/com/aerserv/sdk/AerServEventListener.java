// Stand-in for the interstitial ad SDK of this package, which can't be had: preloads answer at once as ready ads and shows show nothing.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
