package com.ralmevia.chatdata.entity;

/**
 * A run of messages stored without gaps, from min_msg_id to max_msg_id.
 */
public class MessageBlock {

    public long min_msg_id;
    public long max_msg_id;

    public MessageBlock(long min_msg_id, long max_msg_id) {
        this.min_msg_id = min_msg_id;
        this.max_msg_id = max_msg_id;
    }
}
