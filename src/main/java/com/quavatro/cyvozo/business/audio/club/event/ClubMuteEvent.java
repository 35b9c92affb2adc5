/*
 * Mutable event with one muted flag, which starts as false.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubMuteEvent {
    public boolean muted = false;
}
