/*
 * Keeps the most recently resumed Activity in a static weak reference, refreshed by the lifecycle
 * callback that register installs on the Application.
 */
package com.cyvozo.gift.giftwall.util;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    /**
     * A weak reference, so the tracked activity can still be garbage collected; null until an
     * activity resumes after register.
     */
    private static WeakReference<Activity> currentActivity;


    /**
     * Each call adds another callback to the Application.
     */
    public static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(){

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                currentActivity = new WeakReference<>(activity);
            }
        });

    }



}
