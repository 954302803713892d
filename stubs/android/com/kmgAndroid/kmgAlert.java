// Stand-in for the kmgAndroid helper library, which can't be had: alert dialogs, one of which blocks its caller until it is closed.
package com.kmgAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class kmgAlert {
    /**
     * Shows message with one button on the main thread. Called from a background thread it waits
     * until the dialog is closed (button, back or dismiss); called on the main thread it only shows.
     */
    public static void AlertOkSync(final String message, final String buttonText, final Activity activity) {
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    latch.countDown();
                                }
                            })
                            .create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            latch.countDown();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            latch.countDown();
                        }
                    });
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        latch.countDown();
                        return;
                    }
                    dialog.show();
                } catch (RuntimeException e) {
                    Log.e("kmgAlert", "AlertOkSync could not show the dialog", e);
                    latch.countDown();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
            return;
        }
        kmgThread.RunOnMainThread(show);
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Shows a dialog with title and message whose OK button runs onOk. Call it on the main thread. */
    public static void ShowAlertView(String title, String message, Activity activity, final Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }
}
