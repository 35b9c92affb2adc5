package com.ralmevia.chatdata.entity;

import java.util.Comparator;

/**
 * Orders messages by msg id, ascending.
 */
public class MessageMsgIdSorter implements Comparator<IChatMessage> {
    @Override
    public int compare(IChatMessage o1, IChatMessage o2) {
        return Long.compare(o1.getMsgid(), o2.getMsgid());
    }
}
