package com.quavatro.cyvozo.network.http.priority;

/**
 * Scheduling priority of a request; higher ones are sent first when requests queue up.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
