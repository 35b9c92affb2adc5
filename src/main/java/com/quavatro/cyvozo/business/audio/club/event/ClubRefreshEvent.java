/*
 * Marker event with no fields; only its type carries meaning to receivers.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubRefreshEvent {
    public ClubRefreshEvent() {
    }
}
