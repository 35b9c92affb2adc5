package com.quavatro.cyvozo.mechanism.path;

import android.app.Activity;

import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;

/**
 * The page the user is on, for tracking: the class name of the screen in front.
 */
public class PathManager {

    private static final PathManager INSTANCE = new PathManager();

    public static PathManager getInstance() {
        return INSTANCE;
    }

    public String getPath() {
        Activity activity = ActivityTracker.INSTANCE.getCurrentActivity();
        return activity == null ? "" : activity.getClass().getSimpleName();
    }
}
