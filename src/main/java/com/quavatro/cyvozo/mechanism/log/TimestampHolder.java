package com.quavatro.cyvozo.mechanism.log;

/**
 * The timestamp of the last room-view event, so the quit event of that view carries the same one.
 */
public final class TimestampHolder {
    private static final TimestampHolder INSTANCE = new TimestampHolder();

    private volatile String timestamp = "";

    private TimestampHolder() {
    }

    public static TimestampHolder getInstance() {
        return INSTANCE;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /** The last stored timestamp, "" before any. */
    public String currentTimestamp() {
        return timestamp;
    }
}
