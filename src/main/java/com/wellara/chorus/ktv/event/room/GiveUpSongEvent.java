package com.wellara.chorus.ktv.event.room;

/**
 * The singer confirmed giving up the current song.
 */
public class GiveUpSongEvent {
}
