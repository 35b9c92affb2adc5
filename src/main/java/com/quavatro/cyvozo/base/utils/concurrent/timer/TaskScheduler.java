package com.quavatro.cyvozo.base.utils.concurrent.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks periodically on the main thread (so they may touch views).
 */
public class TaskScheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    /**
     * Runs task after delayMs, then every periodMs until the task or this scheduler stops.
     */
    public void schedule(final ScheduledTask task, long delayMs, final long periodMs) {
        if (task == null || stopped) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped || task.isStopped()) {
                    return;
                }
                task.run();
                if (periodMs > 0) {
                    handler.postDelayed(this, periodMs);
                }
            }
        }, Math.max(0L, delayMs));
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }
}
