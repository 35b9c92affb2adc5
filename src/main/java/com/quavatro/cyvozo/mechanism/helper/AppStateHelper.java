package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;

/**
 * State of the app process: debug build, and whether any of its screens is open.
 */
public class AppStateHelper {

    public static boolean isDebugMode() {
        return ContextUtils.isDebug();
    }

    /**
     * True while a screen of the app is registered with {@link ActivityTracker}.
     */
    public static boolean isActive() {
        return ActivityTracker.INSTANCE.getActiveCount().get() > 0;
    }
}
