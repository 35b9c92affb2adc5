/*
 * Carries an immutable app status; isForeground is true only for FOREGROUND, so UNKNOWN,
 * BACKGROUND and null all give false.
 */
package com.quavatro.cyvozo.event;

public class AppStatusEvent {

    public final Status status;

    public AppStatusEvent(Status status) {
        this.status = status;
    }

    public enum Status {
        UNKNOWN,
        FOREGROUND,
        BACKGROUND
    }

    public boolean isForeground() {
        return status == Status.FOREGROUND;
    }
}
