package com.wellara.chorus.ktv.event.room;

/**
 * A tap on an action label in the room (opens the song panel).
 */
public class ActionTapEvent {
}
