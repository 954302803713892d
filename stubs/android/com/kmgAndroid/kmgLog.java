// Stand-in for the kmgAndroid helper library, which can't be had: writes its arguments, joined by spaces, to the Android log.
package com.kmgAndroid;

import android.util.Log;

public class kmgLog {
    public static void Log(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(String.valueOf(args[i]));
            }
        }
        Log.i("kmgLog", sb.toString());
    }
}
