package com.quavatro.cyvozo.base.utils.concurrent.timer;

/**
 * Work that a {@link TaskScheduler} runs again and again until it is stopped.
 */
public abstract class ScheduledTask implements Runnable {

    private volatile boolean stopped;

    /**
     * No further runs of this task.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
