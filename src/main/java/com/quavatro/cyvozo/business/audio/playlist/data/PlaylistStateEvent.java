/*
 * Event carrying a playing flag; PlaylistController posts it with true at the end of each
 * playTrack call.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

public class PlaylistStateEvent {

    public PlaylistStateEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean playing;

}
