package com.wellara.chorus.ktv.event.room;

/**
 * Closes the room's open bottom panels.
 */
public class DismissEvent {
}
