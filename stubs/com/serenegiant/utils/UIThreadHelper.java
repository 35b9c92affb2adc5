// Stand-in for serenegiant's UIThreadHelper (com.serenegiant.utils, not served by any registry):
// posts work to the main thread.
package com.serenegiant.utils;

import android.os.Handler;
import android.os.Looper;

public final class UIThreadHelper {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private UIThreadHelper() {
    }

    /** Runs task on the main thread after delayMs. */
    public static void runOnUiThread(Runnable task, long delayMs) {
        UI_HANDLER.postDelayed(task, Math.max(0L, delayMs));
    }
}
