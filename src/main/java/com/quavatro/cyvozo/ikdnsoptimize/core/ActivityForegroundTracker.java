/*
 * Tracks whether any activity is started by counting onActivityStarted against onActivityStopped.
 * It notifies a listener when the count rises from zero or falls back to zero. The count is
 * static, so isInForeground answers for every activity in the process.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityForegroundTracker {

    private static int foregroundCount = 0;

    public interface ForegroundListener {
        void onForegroundChanged(boolean isForeground);
    }

    public static void registerForegroundCallbacks(Application app, final ForegroundListener listener) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The listener is called before the increment, so it fires only for the first
                // started activity; starting A and then B gives a single true call.
                if (foregroundCount <= 0) {
                    listener.onForegroundChanged(true);
                }
                foregroundCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                foregroundCount--;
                // Using <= 0 instead of == 0 means that an unmatched stop which drives the count
                // negative still reports background.
                if (foregroundCount <= 0) {
                    listener.onForegroundChanged(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static boolean isInForeground() {
        return foregroundCount > 0;
    }

}
