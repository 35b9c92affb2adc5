/*
 * Every method forwards to ActivityLauncher in the launcher package, so callers get the NEW_TASK
 * flag outside an Activity, and a false result on null input or a failed start.
 */
package com.quavatro.cyvozo.mechanism.launch;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a screen from any context, see {@link com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher}.
 */
public class ActivityLauncher {

    public static boolean start(Context context, Intent intent) {
        return com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher.start(context, intent);
    }

    public static boolean launch(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }
}
