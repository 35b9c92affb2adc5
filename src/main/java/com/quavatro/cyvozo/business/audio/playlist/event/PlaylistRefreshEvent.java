/*
 * Marker event that PlaylistController handles by advancing playback according to the current play
 * mode.
 */
package com.quavatro.cyvozo.business.audio.playlist.event;

public class PlaylistRefreshEvent {
}
