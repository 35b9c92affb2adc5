package com.quavatro.cyvozo.business.imchat.manager;

/**
 * The private chat that is open on screen, if any: its peer id, 0 when none.
 */
public class IMChatSessionManager {

    private static final IMChatSessionManager instance = new IMChatSessionManager();

    private volatile int currentPeerId;

    public static IMChatSessionManager getInstance() {
        return instance;
    }

    public void setCurrentChat(int peerId) {
        currentPeerId = peerId;
    }

    public int getCurrentChat() {
        return currentPeerId;
    }

    public void clearCurrentChat() {
        currentPeerId = 0;
    }
}
