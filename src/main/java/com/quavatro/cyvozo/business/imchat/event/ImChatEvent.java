package com.quavatro.cyvozo.business.imchat.event;

/**
 * EventBus event of the chat screens; type names what changed, e.g. "ADMIN_LIST_CHANGE".
 */
public class ImChatEvent {
    public String type;

    public ImChatEvent(String type) {
        this.type = type;
    }
}
