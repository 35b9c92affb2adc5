package com.quavatro.cyvozo.mechanism.event;

/**
 * A change of a user's block state: type 0 blocked, 1 block failed, 3 unblocked, 4 unblock failed.
 */
public class ManagerChangeEvent {
    public int type;
    public int userId;

    public ManagerChangeEvent(int type, int userId) {
        this.type = type;
        this.userId = userId;
    }
}
