package com.wellara.chorus.ktv.event.room;

/**
 * A tap on an empty link slot.
 */
public class EmptyLinkClickEvent {
}
