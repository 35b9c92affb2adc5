/*
 * Event carrying a single playlist index value, set once in its constructor.
 */
package com.quavatro.cyvozo.business.audio.playlist.event;

public class PlaylistIndexEvent {

    public int index;

    public PlaylistIndexEvent(int index) {
        this.index = index;
    }
}
