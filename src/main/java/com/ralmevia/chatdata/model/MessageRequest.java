package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatContact;

/**
 * A stored message (peerId, msgId, seqId) to send again; newSeqId is the seq id of the new copy.
 */
public class MessageRequest {
    public int peerId;
    public long msgId;
    public long seqId;
    public long newSeqId;
    public long time;
    public String contactUser;
    public ChatContact contact;
}
