package com.wellara.chorus.ktv.event.room;

/**
 * The room's name was changed on the server.
 */
public class RoomNameChangedEvent {
    public final String roomName;

    public RoomNameChangedEvent(String roomName) {
        this.roomName = roomName;
    }
}
