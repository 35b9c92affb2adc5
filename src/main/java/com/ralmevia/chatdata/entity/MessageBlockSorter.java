package com.ralmevia.chatdata.entity;

import java.util.Comparator;

/**
 * Orders blocks by their lowest msg id, ascending.
 */
public class MessageBlockSorter implements Comparator<MessageBlock> {
    @Override
    public int compare(MessageBlock o1, MessageBlock o2) {
        return Long.compare(o1.min_msg_id, o2.min_msg_id);
    }
}
