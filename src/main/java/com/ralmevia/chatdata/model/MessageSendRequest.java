package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatContact;

/**
 * A new message to store and send. contactUser is the peer's user JSON kept on the contact.
 */
public class MessageSendRequest {
    public int peerId;
    public long seqId;
    public int type;
    public String content;
    public String contactUser;
    public ChatContact contact;
}
