package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;

/**
 * A load of newer messages for a peer. extraMessage, when set, is counted into the stored block.
 */
public class MessageQuery {
    public int peerId;
    public String contactUser;
    public ChatContact contact;
    public IChatMessage extraMessage;
}
