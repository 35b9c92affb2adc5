/*
 * Static access to a Handler on the main looper, so any thread can post, delay or remove Runnables
 * for the main thread.
 */
package com.quavatro.cyvozo.base.ui.display;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Object lock = new Object();

    public static boolean post(Runnable runnable) {
        // Returns false when the handler is missing or the post is rejected, for example once the
        // looper is quitting.
        return handler != null && handler.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler != null && handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        if (handler == null) return;
        handler.removeCallbacks(runnable);
    }

}
