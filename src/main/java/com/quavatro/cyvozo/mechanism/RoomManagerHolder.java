/*
 * Lazily fetches RoomStateFlags.getInstance() once and returns it typed as ForbidControl, using
 * double-checked locking on a volatile field so concurrent first callers share one instance.
 */
package com.quavatro.cyvozo.mechanism;

import com.quavatro.cyvozo.business.room.model.RoomStateFlags;
import com.quavatro.cyvozo.business.room.model.manager.ForbidControl;

public class RoomManagerHolder {
    private static volatile RoomStateFlags roomStateFlags;
    public static ForbidControl getRoomManager() {
        if (roomStateFlags == null) {
            synchronized (RoomManagerHolder.class) {
                if (roomStateFlags == null) {
                    roomStateFlags = RoomStateFlags.getInstance();
                }
            }
        }
        return roomStateFlags;
    }
    
}
