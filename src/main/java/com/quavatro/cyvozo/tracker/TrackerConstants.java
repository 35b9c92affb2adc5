package com.quavatro.cyvozo.tracker;

/**
 * Limits of the tracker's retry queue.
 */
public final class TrackerConstants {
    /** Seconds between uploads of the queued records. */
    public static final int DEFAULT_RETRY_INTERVAL = 30;
    /** At most this many records wait in the queue; older ones are dropped. */
    public static int MAX_COUNT_RETAIN_IN_QUEUE = 500;

    private TrackerConstants() {
    }
}
