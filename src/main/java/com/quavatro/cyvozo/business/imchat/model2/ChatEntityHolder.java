/*
 * Wraps a single MessageInfo in a public mutable field so it can travel as one object.
 */
package com.quavatro.cyvozo.business.imchat.model2;

import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;

public class ChatEntityHolder {
    public MessageInfo entity;

    public ChatEntityHolder(MessageInfo messageInfo) {
        this.entity = messageInfo;
    }

}
