package com.quavatro.cyvozo.mechanism.event;

/**
 * Closes the follow list opened from a room.
 */
public class Signal {
}
