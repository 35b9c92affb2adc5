package com.quavatro.cyvozo.base.utils.concurrent.task;

/**
 * Cancellation flag of one piece of background work (a room request of AudioRoomActivity);
 * cancel() is final.
 */
public class CancellableTask {

    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }
}
