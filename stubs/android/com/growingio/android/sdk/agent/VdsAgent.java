// Stand-in for the click-analytics SDK of this package, which can't be had: click tracking does nothing.
package com.growingio.android.sdk.agent;

import android.view.View;

public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }
}
