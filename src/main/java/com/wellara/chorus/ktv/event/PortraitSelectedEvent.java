package com.wellara.chorus.ktv.event;

/**
 * A cropped portrait was saved; path is the local image file.
 */
public class PortraitSelectedEvent {
    public final String path;

    public PortraitSelectedEvent(String path) {
        this.path = path;
    }
}
