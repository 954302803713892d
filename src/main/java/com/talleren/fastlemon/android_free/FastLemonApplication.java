package com.talleren.fastlemon.android_free;

import android.app.Application;

import com.kmgAndroid.kmgContext;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

public class FastLemonApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        kmgContext.SetAppContext(this);
    }

    /**
     * Starts the VPN core, which loads its name cache; the splash page calls it off the main
     * thread before anything else of its start.
     */
    public static void CacheInit() {
        kmgRpcGoAndJava__Gen.Init();
    }
}
