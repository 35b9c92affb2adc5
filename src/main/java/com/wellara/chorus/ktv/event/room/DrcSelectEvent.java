package com.wellara.chorus.ktv.event.room;

/**
 * Switches the song panel to a tab: 0 the mic queue, 1 song selection.
 */
public class DrcSelectEvent {
    public final int tab;

    public DrcSelectEvent(int tab) {
        this.tab = tab;
    }
}
