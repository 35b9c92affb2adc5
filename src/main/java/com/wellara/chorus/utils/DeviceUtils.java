package com.wellara.chorus.utils;

import android.os.Build;

import com.wellara.chorus.track.Trackers;
import com.wellara.chorus.track.codegen2.TrackBasicHeartbeat;

/**
 * The device's side of tracking: reporting events, the app's foreground state and the heartbeat.
 */
public final class DeviceUtils {
    /**
     * Whether AsyncTask.executeOnExecutor is available (API 11+).
     */
    public static final boolean supportsExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * 0 foreground, 1 background.
     */
    private static volatile int state;

    private DeviceUtils() {
    }

    public static void report(Object trackEvent) {
        Trackers.sendTrackData(trackEvent);
    }

    public static void track(Object trackEvent) {
        Trackers.sendTrackData(trackEvent);
    }

    public static void setState(int newState) {
        state = newState;
    }

    /**
     * The periodic heartbeat record while the app is used.
     */
    public static void update() {
        Trackers.sendTrackData(new TrackBasicHeartbeat());
    }
}
