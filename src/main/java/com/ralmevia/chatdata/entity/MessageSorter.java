package com.ralmevia.chatdata.entity;

import java.util.Comparator;

/**
 * Display order of a conversation: oldest first, by msg id and then seq id. A message still being
 * sent carries the msg id of the latest one and a newer seq id, so it sorts after it.
 */
public class MessageSorter implements Comparator<IChatMessage> {
    @Override
    public int compare(IChatMessage o1, IChatMessage o2) {
        int byMsgId = Long.compare(o1.getMsgid(), o2.getMsgid());
        if (byMsgId != 0) {
            return byMsgId;
        }
        return Long.compare(o1.getSeq_id(), o2.getSeq_id());
    }
}
