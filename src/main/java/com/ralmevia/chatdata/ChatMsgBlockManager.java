/*
 * Keeps msgid ranges (blocks) recorded from message batches for one peer at a time: a list in
 * memory, stored as JSON in one ChatBlock row per peer. switchPeer loads a peer's stored blocks.
 * addMessages turns a batch into one block, merges it with overlapping blocks and writes the JSON
 * back. findBlock reports which block holds a given msgid. Every method that touches the shared
 * blockEntity is synchronized on the singleton.
 */
package com.ralmevia.chatdata;

import android.util.Log;

import com.ralmevia.chatdata.util.JsonUtils;
import com.ralmevia.chatdata.db.ChatBlockDao;
import com.ralmevia.chatdata.entity.ChatBlock;
import com.ralmevia.chatdata.entity.ChatMsgBlockEntity;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageBlock;
import com.ralmevia.chatdata.entity.MessageBlockSorter;
import com.ralmevia.chatdata.entity.MessageMsgIdSorter;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 消息块管理
 */
public class ChatMsgBlockManager {
    private static volatile ChatMsgBlockManager instance;
    /**
     * Block state for the current peer; switchPeer replaces it as a whole.
     */
    private ChatMsgBlockEntity blockEntity = new ChatMsgBlockEntity();

    public static ChatMsgBlockManager getInstance() {
        if (instance == null) {
            synchronized (ChatMsgBlockManager.class) {
                if (instance == null) {
                    instance = new ChatMsgBlockManager();
                }
            }
        }
        return instance;
    }

    public synchronized void release() {
        blockEntity.release();
    }

    // 切换消息所属peer
    public synchronized void switchPeer(int peer_id) {
        // The old state is released before the peer's stored blocks replace it.
        blockEntity.release();
        blockEntity = loadBlockEntity(peer_id);
    }

    // 加载peer block 消息块
    private synchronized ChatMsgBlockEntity loadBlockEntity(int peer_id) {
        // When the peer has no stored row, only peer_id is set and the blocks stay null, so the
        // next addMessages inserts a fresh row.
        ChatMsgBlockEntity chatMsgBlockEntity = new ChatMsgBlockEntity();
        chatMsgBlockEntity.peer_id = peer_id;
        ChatBlock chatBlock = findBlockByPeer(peer_id);
        if (chatBlock != null) {
            chatMsgBlockEntity.mBlocks = JsonUtils.fromJson(chatBlock.getBlocks_content(), MessageBlock.class);
            chatMsgBlockEntity.db_id = chatBlock.getId();
        }
        return chatMsgBlockEntity;
    }

    // 添加消息块
    public synchronized void addMessages(int peer_id, List<IChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // After sorting, the msgids of the first and last messages become the new block's bounds.
        sortMessagesByMsgId(messages);
        long minBlockId = messages.get(0).getMsgid();
        long maxBlockId = messages.get(messages.size() - 1).getMsgid();
        MessageBlock block = new MessageBlock(minBlockId, maxBlockId);
        // An empty or unloaded list starts over: the entity is claimed for this peer, a new
        // ChatBlock row is inserted, and its id is kept in db_id for later updates.
        if (blockEntity.mBlocks == null || blockEntity.mBlocks.isEmpty()) {
            // blocks 还未加载
            blockEntity.peer_id = peer_id;
            blockEntity.mBlocks = new ArrayList<>();
            blockEntity.mBlocks.add(block);
            ChatBlock chatBlock = new ChatBlock();
            chatBlock.setPeer_id(peer_id);
            chatBlock.setBlocks_content(JsonUtils.toJson(blockEntity.mBlocks));
            blockEntity.db_id = insertBlock(chatBlock);
        } else {
            // blocks 已加载
            if (peer_id != blockEntity.peer_id) {
                // Blocks loaded for a different peer are left alone, and this batch is not
                // recorded.
                return;
            }
            blockEntity.mBlocks.add(block);
            // Merging after each add keeps the list sorted and free of overlaps before it is
            // saved.
            blockEntity.mBlocks = mergeBlocks(blockEntity.mBlocks);
            ChatBlock chatBlock = new ChatBlock();
            chatBlock.setPeer_id(peer_id);
            // Setting db_id lets update() overwrite the peer's existing row instead of adding
            // another.
            chatBlock.setId(blockEntity.db_id);
            chatBlock.setBlocks_content(JsonUtils.toJson(blockEntity.mBlocks));
            updateBlock(chatBlock);
        }
    }

    // 删除peer的消息块
    public void deletePeerBlocks(int peer_id) {
        // Removes only the stored rows; the in-memory blockEntity is unchanged, even for the
        // current peer.
        try {
            DeleteQuery<ChatBlock> deleteQuery = GreenDaoManager.getSession().getChatBlockDao().queryBuilder()
                    .where(ChatBlockDao.Properties.Peer_id.eq(peer_id))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Log.i("ChatMsgBlockManager", "deletePeerBlock: " + ex.getMessage());
        }
    }

    // 插入消息块
    private long insertBlock(ChatBlock chatBlock) {
        // Returns 0, not -1, when the insert throws; clearing the id lets the database assign one.
        long insertId = 0;
        if (chatBlock != null) {
            chatBlock.setId(null);
        }
        try {
            insertId = GreenDaoManager.getSession().getChatBlockDao().insert(chatBlock);
        } catch (Exception ex) {
            Log.i("ChatMsgBlockManager", "insetBlock: " + ex.getMessage());
        }
        return insertId;
    }

    // 更新block
    private void updateBlock(ChatBlock chatBlock) {
        try {
            GreenDaoManager.getSession().getChatBlockDao().update(chatBlock);
        } catch (Exception ex) {
            Log.i("ChatMsgBlockManager", "updateBlock: " + ex.getMessage());
        }
    }

    // 寻找
    private ChatBlock findBlockByPeer(int peer_id) {
        try {
            QueryBuilder<ChatBlock> builder = GreenDaoManager.getSession().getChatBlockDao().queryBuilder();
            builder.where(ChatBlockDao.Properties.Peer_id.eq(peer_id));
            Query<ChatBlock> query = builder.build();
            List<ChatBlock> list = query.list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatMsgBlockManager", "getChatBlockByPeer: " + ex.getMessage());
        }
        return null;
    }

    // 排序
    private void sortMessagesByMsgId(List<IChatMessage> chatMessages) {
        if (chatMessages != null) {
            Collections.sort(chatMessages, new MessageMsgIdSorter());
        }
    }

    // 排序block
    private void sortBlocks(List<MessageBlock> blocks) {
        if (blocks != null) {
            Collections.sort(blocks, new MessageBlockSorter());
        }

    }

    // 寻找message block 快
    public synchronized MessageBlock findBlock(int peer_id, long failed_message_id) {
        // Only the currently loaded peer can be queried; any other peer returns null without
        // touching the database.
        if (blockEntity == null || blockEntity.peer_id != peer_id) {
            return null;
        }

        if (blockEntity.mBlocks == null || blockEntity.mBlocks.isEmpty()) {
            return null;
        } else {
            return findBlockContaining(blockEntity.mBlocks, failed_message_id);
        }
    }

    // 返回对象在哪个block的组里面
    private synchronized MessageBlock findBlockContaining(List<MessageBlock> blocks, long seq_msg_id) {
        if (blocks == null) {
            return null;
        }
        for (int i = 0; i < blocks.size(); i++) {
            MessageBlock block = blocks.get(i);
            // The lower bound is exclusive and the upper bound inclusive: for a block 10..20, ids
            // 11 to 20 match but 10 does not.
            if (seq_msg_id > block.min_msg_id && seq_msg_id <= block.max_msg_id) {
                return block;
            }
        }
        return null;
    }

    // 合并重叠的blocks
    private synchronized List<MessageBlock> mergeBlocks(List<MessageBlock> blocks) {
        List<MessageBlock> allBlocks = new ArrayList<>();
        // A null or empty input gives an empty list.
        if (blocks == null || blocks.size() < 1) {
            return allBlocks;
        }
        sortBlocks(blocks);
        MessageBlock validBlock = null;
        for (MessageBlock block : blocks) {
            if (validBlock == null) {
                allBlocks.add(block);
                validBlock = block;
            } else {
                // Blocks are walked in sorted order. A block that starts at or before the kept
                // block's max is folded in by raising that max in place, which also changes the
                // object in the input list. E.g. 10..20 then 15..30 become 10..30, while 10..20
                // then 21..25 stay separate.
                if (validBlock.max_msg_id >= block.min_msg_id) {
                    if (validBlock.max_msg_id < block.max_msg_id) {
                        validBlock.max_msg_id = block.max_msg_id;
                    }
                } else {
                    allBlocks.add(block);
                    validBlock = block;
                }
            }
        }
        return allBlocks;
    }
}
