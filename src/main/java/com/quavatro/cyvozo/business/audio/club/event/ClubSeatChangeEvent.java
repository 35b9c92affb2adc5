/*
 * Immutable event that pairs a seat index with a state int, both fixed at construction.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubSeatChangeEvent {
    public final int seatIndex;
    public final int state;

    public ClubSeatChangeEvent(int seatIndex, int state) {
        this.seatIndex = seatIndex;
        this.state = state;
    }
}
