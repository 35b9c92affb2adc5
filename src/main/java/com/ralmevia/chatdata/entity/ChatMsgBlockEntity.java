package com.ralmevia.chatdata.entity;

import java.util.List;

/**
 * The blocks of one peer held in memory, with the id of their CHAT_BLOCK row.
 */
public class ChatMsgBlockEntity {

    public int peer_id;
    public long db_id;
    public List<MessageBlock> mBlocks;

    public void release() {
        if (mBlocks != null) {
            mBlocks.clear();
        }
        mBlocks = null;
        db_id = 0;
        peer_id = 0;
    }
}
