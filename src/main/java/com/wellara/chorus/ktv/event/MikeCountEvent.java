package com.wellara.chorus.ktv.event;

/**
 * Number of entries in the mic queue, the song on stage included.
 */
public class MikeCountEvent {
    public final int count;

    public MikeCountEvent(int count) {
        this.count = count;
    }
}
