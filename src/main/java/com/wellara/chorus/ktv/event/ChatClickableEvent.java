package com.wellara.chorus.ktv.event;

/**
 * Turns the chat button of the room's operation bar on or off.
 */
public class ChatClickableEvent {
    public final boolean enable;

    public ChatClickableEvent(boolean enable) {
        this.enable = enable;
    }
}
