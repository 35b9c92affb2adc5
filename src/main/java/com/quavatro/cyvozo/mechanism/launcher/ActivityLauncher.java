package com.quavatro.cyvozo.mechanism.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * Starts a screen from any context: outside an Activity the intent gets FLAG_ACTIVITY_NEW_TASK, and a
 * screen that cannot be found is logged instead of crashing the app.
 */
public class ActivityLauncher {

    /**
     * @return whether the screen was started
     */
    public static boolean start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            AppLogger.e(e, "ActivityLauncher: cannot start %s", intent);
            return false;
        }
    }

    public static boolean launch(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }
}
