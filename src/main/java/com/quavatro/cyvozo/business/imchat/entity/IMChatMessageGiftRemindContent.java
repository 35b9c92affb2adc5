/*
 * Gift reminder payload holding only a content string.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageGiftRemindContent implements ProguardKeep{
    public String content;
}
