/*
 * A SioMessage that also carries an int result code, which the constructor leaves at 0.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.business.audio.club.msg.SioMessage;

public class LinkSioMessage extends SioMessage {
    public int code;
    public LinkSioMessage(int msgId, String json) {
        super(msgId, json);
    }
}
