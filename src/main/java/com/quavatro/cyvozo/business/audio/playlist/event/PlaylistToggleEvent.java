/*
 * Event with an enabled flag and a forced flag that defaults to false. PlaylistController acts
 * only when enabled is true, clearing the current item's selected flag.
 */
package com.quavatro.cyvozo.business.audio.playlist.event;

public class PlaylistToggleEvent {
    public boolean enabled;
    public boolean forced;

    public PlaylistToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public PlaylistToggleEvent(boolean enabled, boolean forced) {
        this.enabled = enabled;
        this.forced = forced;
    }
}
