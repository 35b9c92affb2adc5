/*
 * Event with a mutable count; the no-argument constructor leaves count at 0.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubSeatCountEvent {
    public int count;

    public ClubSeatCountEvent() {
    }

    public ClubSeatCountEvent(int count) {
        this.count = count;
    }
}
