// Stand-in for the kmgAndroid helper library, which can't be had: activity jumps and the "went through the launcher" flag.
package com.kmgAndroid;

import android.app.Activity;
import android.content.Intent;

public class kmgActivity {
    private static volatile boolean initActivityRun = false;

    /** Called by the launcher activity, so later pages know the app started the normal way. */
    public static void InitActivityRun() {
        initActivityRun = true;
    }

    /**
     * When the launcher activity has not run in this process, starts it, finishes the caller and
     * answers true. Otherwise answers false.
     */
    public static boolean JumpToLancherActivityIfNotInit(Activity a) {
        if (initActivityRun) {
            return false;
        }
        Intent intent = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        if (intent != null) {
            a.startActivity(intent);
        }
        a.finish();
        return true;
    }

    public static void JumpToByClass(Activity from, Class<?> cls) {
        from.startActivity(new Intent(from, cls));
    }
}
