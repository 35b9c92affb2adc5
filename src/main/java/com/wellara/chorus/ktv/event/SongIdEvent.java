package com.wellara.chorus.ktv.event;

/**
 * A song was queued; songId is its id.
 */
public class SongIdEvent {
    public final String songId;

    public SongIdEvent(String songId) {
        this.songId = songId;
    }
}
