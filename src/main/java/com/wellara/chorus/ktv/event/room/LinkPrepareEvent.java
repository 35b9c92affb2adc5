package com.wellara.chorus.ktv.event.room;

/**
 * The user tapped the "prepare" link card.
 */
public class LinkPrepareEvent {
}
