// Stand-in for the kmgAndroid helper library, which can't be had: runs work on background threads or the main thread.
package com.kmgAndroid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class kmgThread {
    public static void RunOnAsyncThread(Runnable r) {
        new Thread(r).start();
    }

    public static void RunOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Runs r at once and then again every ms milliseconds on a daemon thread, until the answered
     * timer is cancelled. An exception in one run is logged and does not stop later runs.
     */
    public static Timer RunRepeat(final long ms, final Runnable r) {
        Timer timer = new Timer("kmgThread.RunRepeat", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable e) {
                    Log.e("kmgThread", "RunRepeat run failed", e);
                }
            }
        }, 0, ms);
        return timer;
    }
}
