package com.quavatro.cyvozo.mechanism;

/**
 * Whether the user is in a room now.
 */
public class LiveStateManager {

    private static final LiveStateManager INSTANCE = new LiveStateManager();

    private volatile boolean inRoom;

    public static LiveStateManager getInstance() {
        return INSTANCE;
    }

    public void setInRoom(boolean inRoom) {
        this.inRoom = inRoom;
    }
}
