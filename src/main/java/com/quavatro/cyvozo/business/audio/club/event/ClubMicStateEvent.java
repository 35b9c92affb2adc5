/*
 * Immutable event that pairs an index with a state int; isOpen returns true only when state equals
 * 2.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubMicStateEvent {
    public final int index;
    public final int state;

    public ClubMicStateEvent(int index, int state) {
        this.index = index;
        this.state = state;
    }

    public boolean isOpen() {
        return this.state == 2;
    }
}
