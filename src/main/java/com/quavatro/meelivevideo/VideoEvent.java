package com.quavatro.meelivevideo;

/**
 * Events of the live engine (publish, play, connection), delivered as numeric codes.
 */
public final class VideoEvent {
    private VideoEvent() {
    }

    public interface EventListener {
        void onVideoEvent(int event);
    }
}
