// Stand-in for the kmgAndroid helper library, which can't be had: hides the soft keyboard.
package com.kmgAndroid;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class kmgSoftKeyboard {
    /** Touching view hides the keyboard; the touch still goes on to the view. */
    public static void ClickHideKeyBoard(final Activity activity, View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(activity);
                return false;
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        IBinder token = null;
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            token = focus.getWindowToken();
        } else if (activity.getWindow() != null) {
            token = activity.getWindow().getDecorView().getWindowToken();
        }
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
