// Stand-in for the kmgAndroid helper library, which can't be had: runs work on background threads or the main thread.
package com.kmgAndroid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class kmgThread {
    public static void RunOnAsyncThread(Runnable r) {
        new Thread(r).start();
    }

    public static void RunOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Runs r at once and then again every ms milliseconds on a daemon thread. An exception in one
     * run is logged and does not stop later runs.
     */
    public static void RunRepeat(final long ms, final Runnable r) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        r.run();
                    } catch (Throwable e) {
                        Log.e("kmgThread", "RunRepeat run failed", e);
                    }
                    try {
                        Thread.sleep(ms);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
