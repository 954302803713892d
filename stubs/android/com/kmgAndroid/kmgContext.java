// Stand-in for the kmgAndroid helper library, which can't be had: holds the application Context.
package com.kmgAndroid;

import android.content.Context;

public class kmgContext {
    private static volatile Context appContext;

    /** Called by the app's Application in onCreate. */
    public static void SetAppContext(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context GetAppContext() {
        return appContext;
    }
}
