// Stand-in for the progress-HUD library, which can't be had: shows the status text as a short Toast.
package com.bigkoo.svprogresshud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SVProgressHUD {
    public static void showInfoWithStatus(Context context, String status) {
        show(context, status);
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, status);
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, status);
    }

    private static void show(final Context context, final String status) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The library draws its own HUD view over the activity; this stub shows a Toast
                // instead.
                Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
