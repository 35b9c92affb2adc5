/*
 * Data holder for a chat message that pairs a link with text.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageLinkContent implements ProguardKeep {
    public String link;
    public String content;
}
