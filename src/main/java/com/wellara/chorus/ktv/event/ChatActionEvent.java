package com.wellara.chorus.ktv.event;

/**
 * A tap on a chat action; button tells which one (KtvRoomFragment reports it to tracking).
 */
public class ChatActionEvent {
    public final int button;

    public ChatActionEvent(int button) {
        this.button = button;
    }
}
