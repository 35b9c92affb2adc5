package com.quavatro.cyvozo.network.quality.track;

import com.quavatro.cyvozo.tracker.Trackers;

/**
 * Sends the timing log of HTTP calls as "network_log" quality records (batched, not real time).
 */
public final class NetworkLogTracker {
    public static final String EVENT_ID = "network_log";
    public static final String EVENT_TYPE = "quality";

    private static final NetworkLogTracker INSTANCE = new NetworkLogTracker();

    private NetworkLogTracker() {
    }

    public static NetworkLogTracker getInstance() {
        return INSTANCE;
    }

    public void report(NetworkLogModel model) {
        if (model != null) {
            Trackers.getInstance().sendTrackData(model, EVENT_ID, EVENT_TYPE, false);
        }
    }
}
