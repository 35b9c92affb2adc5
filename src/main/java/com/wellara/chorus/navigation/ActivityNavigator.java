/*
 * Starts an intent's screen from any context; startActivity only forwards to start.
 */
package com.wellara.chorus.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens, from an activity or any context.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void start(Context context, Intent intent) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Intent intent) {
        start(context, intent);
    }
}
