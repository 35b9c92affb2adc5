package com.wellara.chorus.ktv.event;

/**
 * A runtime permission request finished with all permissions granted; requestCode is the one the
 * request was made with.
 */
public class PermissionEvent {
    public final int requestCode;

    public PermissionEvent(int requestCode) {
        this.requestCode = requestCode;
    }
}
