package com.wellara.chorus.ktv.event;

/**
 * Number of songs queued in the room.
 */
public class SongCountEvent {
    public final int count;

    public SongCountEvent(int count) {
        this.count = count;
    }
}
