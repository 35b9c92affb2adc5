package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when a room screen opens.
 */
public class EmptyMessage {
}
