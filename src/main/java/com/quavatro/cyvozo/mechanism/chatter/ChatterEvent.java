package com.quavatro.cyvozo.mechanism.chatter;

/**
 * Posted on the EventBus to refresh the room's public chat; visible tells whether it is shown.
 */
public class ChatterEvent {
    public boolean visible;

    public ChatterEvent(boolean visible) {
        this.visible = visible;
    }
}
