package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted after each login.
 */
public class Sentinel {
}
