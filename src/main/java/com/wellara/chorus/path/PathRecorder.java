/*
 * Keeps a process-wide list of screen names, oldest first: each created activity's simple class
 * name goes through record, which drops the oldest beyond 50, and join makes one dash-separated
 * string. record and join both lock the synchronized list, so trimming and iterating do not
 * interleave with other threads.
 */
package com.wellara.chorus.path;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screens the user went through since start, oldest first (tracking sends them as "md_path").
 * Activities are recorded once the recorder is registered with the application.
 */
public final class PathRecorder implements Application.ActivityLifecycleCallbacks {
    private static final PathRecorder instance = new PathRecorder();
    private static final int MAX = 50;

    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    private PathRecorder() {
    }

    public static PathRecorder getInstance() {
        return instance;
    }

    /**
     * Joins names with "-".
     */
    public static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        // A synchronized list does not lock its own iterator, so the loop holds the list's lock;
        // for example [A, B] gives "A-B".
        synchronized (list) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append('-');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public void record(String page) {
        synchronized (paths) {
            paths.add(page);
            // For example, the 51st name removes index 0, the oldest, leaving 50.
            while (paths.size() > MAX) {
                paths.remove(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only creation is recorded: a screen brought back from the back stack adds no entry,
        // while a recreated one adds another.
        record(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
