package com.wellara.chorus.ktv.event.room;

/**
 * The room owner asked to kick the user with uid out of the room.
 */
public class KickUserEvent {
    public final int uid;

    public KickUserEvent(int uid) {
        this.uid = uid;
    }
}
