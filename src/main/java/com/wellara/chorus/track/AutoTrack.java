package com.wellara.chorus.track;

/**
 * Sends the chorus app's tracking events (classes annotated with @Track) through Trackers; the
 * event id and type come from the annotation, the arguments only name them for the reader.
 */
public final class AutoTrack {
    private static final AutoTrack instance = new AutoTrack();

    private AutoTrack() {
    }

    public static AutoTrack getInstance() {
        return instance;
    }

    public void track(Object event, String eventId, String type) {
        Trackers.sendTrackData(event);
    }

    public void trackEvent(Object event, String eventId, String type) {
        Trackers.sendTrackData(event);
    }

    public void trackPage(Object event, String eventId, String type) {
        Trackers.sendTrackData(event);
    }
}
