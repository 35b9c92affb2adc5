package com.quavatro.cyvozo.common.widget.swipelayout;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Makes a swipe-back activity's window translucent, so the activity below shows while the page is dragged
 * away. Best effort: the platform method is reached by reflection and nothing happens where it is missing.
 */
public final class SwipeBackInstaller {
    private SwipeBackInstaller() {
    }

    /** Before the first drag: the activity becomes translucent. */
    public static void install(Activity activity) {
        convertToTranslucent(activity);
    }

    /** When a drag starts or ends: keeps the activity translucent, so the page below stays visible. */
    public static void finish(Activity activity) {
        convertToTranslucent(activity);
    }

    private static void convertToTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Class<?> callback = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    callback = c;
                }
            }
            if (callback == null) {
                return;
            }
            Method m;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                m = Activity.class.getDeclaredMethod("convertToTranslucent", callback, ActivityOptions.class);
                m.setAccessible(true);
                m.invoke(activity, null, null);
            } else {
                m = Activity.class.getDeclaredMethod("convertToTranslucent", callback);
                m.setAccessible(true);
                m.invoke(activity, new Object[]{null});
            }
        } catch (Throwable ignored) {
            // not available on this platform
        }
    }
}
