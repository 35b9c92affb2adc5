package com.quavatro.cyvozo.business.room.ui.event;

/**
 * EventBus event: the user chose to leave the room (share panel "Leave room"); the room screen
 * closes itself.
 */
public class ExitRoomEvent {
}
