package com.wellara.chorus.track;

import com.quavatro.inke.base.track.TrackSession;
import com.wellara.chorus.track.codegen2.TrackBasicStartup;

/**
 * Start and sign-in of tracking.
 */
public final class TrackManager {
    private TrackManager() {
    }

    /**
     * Sets up the tracker and reports the app's start.
     */
    public static void init() {
        Trackers.init();
        Trackers.sendTrackData(new TrackBasicStartup());
    }

    /**
     * A new user: records after this belong to a new session.
     */
    public static void onUserLogin() {
        TrackSession.renew();
    }
}
