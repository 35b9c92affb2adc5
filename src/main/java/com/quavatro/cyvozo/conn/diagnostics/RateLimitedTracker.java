/*
 * Forwards tracking data to Trackers under a process-wide cap; the static counter counts every
 * call and is never reset.
 */
package com.quavatro.cyvozo.conn.diagnostics;

import com.quavatro.cyvozo.tracker.Trackers;

import java.util.concurrent.atomic.AtomicInteger;

public class RateLimitedTracker {

    private static final AtomicInteger sendCount = new AtomicInteger(0);

    // Stops sending once more than 1000 events have been attempted.
    public static boolean sendTrack(Object data) {
        // getAndIncrement returns the old count, so calls that see 0 through 1000 send. That is
        // the first 1001 calls; from call 1002 on, false is returned.
        if (sendCount.getAndIncrement() > 1000) return false;
        Trackers.getInstance().sendTrackData(data);
        return true;
    }

}
