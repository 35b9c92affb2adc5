package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when the contribution rush list is tapped.
 */
public class Tag {
}
