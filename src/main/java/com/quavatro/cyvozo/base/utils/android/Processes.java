package com.quavatro.cyvozo.base.utils.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Facts about the app's processes.
 */
public final class Processes {
    private Processes() {
    }

    /** Whether the process named processName is in the foreground (the user sees it). */
    public static boolean isProcessShowing(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName != null && p.processName.equals(processName)) {
                return p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }
}
