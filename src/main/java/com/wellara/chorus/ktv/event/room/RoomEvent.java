package com.wellara.chorus.ktv.event.room;

/**
 * A room was created, closed or dissolved; the hall reloads its list.
 */
public class RoomEvent {
}
