/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.quavatro.cyvozo.business.audio.playlist.event;

public class PlaylistEmptyEvent {
}
