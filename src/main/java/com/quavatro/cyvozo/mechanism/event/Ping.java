package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when a phone login finished, so the login dialog closes.
 */
public class Ping {
}
