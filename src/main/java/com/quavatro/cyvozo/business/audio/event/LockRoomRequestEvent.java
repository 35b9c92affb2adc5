/*
 * Asks for a room lock change, one of four fixed kinds.
 */
package com.quavatro.cyvozo.business.audio.event;

public class LockRoomRequestEvent {

    /**
     * 房间加锁还是解锁
     */
    public final Type type;

    public enum Type {
        LOCK, UNLOCK, CHANGE, UNKNOWN;
    }

    public LockRoomRequestEvent(Type type) {
        this.type = type;
    }
}
