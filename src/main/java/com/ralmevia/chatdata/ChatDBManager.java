/*
 * Static helpers over the greenDAO session from GreenDaoManager that read and write chat message
 * rows and chat contact rows. Most message reads filter by peer_id, hide rows with delete_flag 1
 * or status 1 or 2, and order newest first by msgid and then seq_id. Writes match an incoming
 * message to a stored row by peer_id, msgid and seq_id, or a contact to a stored row by peer_id,
 * and reuse that row's id so update() reaches it. Inserts clear the id so the database assigns a
 * new one. Each database call catches its exception, logs it and returns null, -1 or nothing
 * instead of throwing.
 */
package com.ralmevia.chatdata;

import android.util.Log;

import com.ralmevia.chatdata.util.ContactLogFormatter;
import com.ralmevia.chatdata.db.ChatContactDao;
import com.ralmevia.chatdata.db.ChatMessageDao;
import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChatDBManager {

    /**
     * 根据peer id 删除消息
     */
    public static void deletePeerMessages(int peer_id) {
        // Deletes every message row for the peer, then clears the contact's last message id and
        // text so the contact no longer points at a deleted message.
        try {
            DeleteQuery<ChatMessage> deleteQuery = GreenDaoManager.getSession().getChatMessageDao().queryBuilder()
                    .where(ChatMessageDao.Properties.Peer_id.eq(peer_id))
                    .buildDelete();
            // greenDAO deletes the rows in SQL but leaves any entities already loaded into its
            // identity scope attached.
            deleteQuery.executeDeleteWithoutDetachingEntities();
            ChatContact chatContact = ChatDBManager.findContactByPeerId(peer_id);
            if (chatContact != null) {
                chatContact.setLast_msgid(0L);
                chatContact.setLast_msg("");
            }
            // updateContact returns at once for a null contact, so a peer with no contact row
            // needs no extra check here.
            ChatDBManager.updateContact(chatContact);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "deletePeerMessage: " + ex.getMessage());
        }
    }

    /**
     * get message by msg_id,seq_id
     */
    public static ChatMessage findMessage(ChatMessage chatMessage) {
        // Matches on msgid and seq_id only, with no peer, delete_flag or status filter; limit(1)
        // gives the first match, or null when there is none.
        try {
            QueryBuilder<ChatMessage> builder = GreenDaoManager.getSession().getChatMessageDao().queryBuilder();
            builder.where(ChatMessageDao.Properties.Msgid.eq(chatMessage.getMsgid()))
                    .where(ChatMessageDao.Properties.Seq_id.eq(chatMessage.getSeq_id()));
            builder.limit(1);
            Query<ChatMessage> query = builder.build();
            List<ChatMessage> list = query.list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMaxMsgId: error: " + ex.getMessage());
        }
        return null;
    }

    /*
     * 获取peer消息的最后一条消息
     */
    public static ChatMessage getLatestMessage(int peer_id) {
        try {
            QueryBuilder<ChatMessage> builder = GreenDaoManager.getSession().getChatMessageDao().queryBuilder();
            builder.where(ChatMessageDao.Properties.Peer_id.eq(peer_id));
            // Rows with delete_flag 1 or with status 1 or 2 are hidden; the same filter recurs in
            // the other per-peer queries.
            builder.where(ChatMessageDao.Properties.Delete_flag.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(2));

            // Sorts by msgid descending with seq_id descending as the tie-break, so limit(1) picks
            // the highest pair; e.g. (5,2), (5,7) and (4,9) yield (5,7).
            builder.orderDesc(ChatMessageDao.Properties.Msgid, ChatMessageDao.Properties.Seq_id);
            builder.limit(1);
            Query<ChatMessage> query = builder.build();
            List<ChatMessage> list = query.list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMaxMsgId: error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * 获取peerid 所有失败的消息
     **/
    public static List<ChatMessage> getFailedMessages(int peer_id) {
        // Returns null if the query throws; an empty list means nothing matched.
        List<ChatMessage> list = null;
        try {
            QueryBuilder<ChatMessage> builder = GreenDaoManager.getSession().getChatMessageDao().queryBuilder();
            builder.where(ChatMessageDao.Properties.Peer_id.eq(peer_id));
            builder.where(ChatMessageDao.Properties.Delete_flag.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(2));
            // whereOr adds a single clause requiring status 4 or 5, combined by AND with the
            // filters above.
            builder.whereOr(ChatMessageDao.Properties.Status.eq(4), ChatMessageDao.Properties.Status.eq(5));
            Query<ChatMessage> query = builder.build();
            list = query.list();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getFailAllMessages: error" + ex.getMessage());
        }
        return list;
    }


    /**
     * Returns up to limit visible messages for the peer, newest first; callers that want
     * chronological order must reverse the list. Returns null if the query throws.
     */
    public static List<ChatMessage> getRecentMessages(int limit, int peer_id) {
        List<ChatMessage> messages = null;
        try {
            QueryBuilder<ChatMessage> builder = GreenDaoManager.getSession().getChatMessageDao().queryBuilder();
            // 按照 msg_id 降序，seq_id 降序排列
            builder.where(ChatMessageDao.Properties.Peer_id.eq(peer_id));
            builder.where(ChatMessageDao.Properties.Delete_flag.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(2));
            builder.orderDesc(ChatMessageDao.Properties.Msgid, ChatMessageDao.Properties.Seq_id);
            builder.limit(limit);
            Query<ChatMessage> query = builder.build();
            messages = query.list();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getDescLimitMessages error:" + ex.getMessage());
        }
        return messages;
    }

    /*
     * 获取msg_id 之前的历史消息
     */
    public static List<ChatMessage> getMessageHistory(int limit, int peer_id, long msg_id) {
        List<ChatMessage> messages = null;
        try {
            QueryBuilder<ChatMessage> builder = GreenDaoManager.getSession().getChatMessageDao().queryBuilder();
            // 按照 msg_id 降序，seq_id 降序排列
            builder.where(ChatMessageDao.Properties.Peer_id.eq(peer_id));
            // Strict less-than: rows that share the anchor's msgid are left out, so paging from
            // msgid 100 returns only rows whose msgid is below 100.
            builder.where(ChatMessageDao.Properties.Msgid.lt(msg_id));
            builder.where(ChatMessageDao.Properties.Delete_flag.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(2));
            builder.orderDesc(ChatMessageDao.Properties.Msgid, ChatMessageDao.Properties.Seq_id);
            builder.limit(limit);
            Query<ChatMessage> query = builder.build();
            messages = query.list();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMsgHistory error: " + ex.getMessage());
        }
        return messages;
    }

    /**
     * 根据msg_id和seq_id找消息
     */
    public static ChatMessage findMessageBySeqId(int peer_id, long msg_id, long seq_id) {
        // saveMessages and insertOrUpdateMessage use this to find the stored copy of an incoming
        // message. Hidden rows (delete_flag 1, status 1 or 2) are not found, so a replace that
        // meets only such a row inserts a new one.
        try {
            QueryBuilder<ChatMessage> builder = GreenDaoManager.getSession().getChatMessageDao().queryBuilder();
            builder.where(ChatMessageDao.Properties.Peer_id.eq(peer_id));
            builder.where(ChatMessageDao.Properties.Msgid.eq(msg_id));
            builder.where(ChatMessageDao.Properties.Seq_id.eq(seq_id));
            builder.where(ChatMessageDao.Properties.Delete_flag.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(1));
            builder.where(ChatMessageDao.Properties.Status.notEq(2));
            builder.limit(1);
            Query<ChatMessage> query = builder.build();
            List<ChatMessage> list = query.list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMsgBySeqId error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * greenDAO update() locates the row by primary key, so a message without an id is skipped
     * silently; failures are only logged.
     */
    public static void updateMessage(ChatMessage chatMessage) {
        if (chatMessage != null && chatMessage.getId() != null) {
            try {
                GreenDaoManager.getSession().getChatMessageDao().update(chatMessage);
            } catch (Exception ex) {
                Log.i("ChatDBManager", "updateMessage: " + ex.getMessage());
            }
        }
    }

    /**
     * Update only. A message with a positive id is updated directly; otherwise it borrows the id
     * of the stored row with the same peer, msgid and seq_id. With no such row the id stays null,
     * updateMessage skips it, and nothing is inserted. Requires a non-null list.
     */
    public static void saveMessages(int peer_id, List<ChatMessage> messages) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage chatMessage = messages.get(i);
            if (chatMessage != null) {
                if (chatMessage.getId() != null && chatMessage.getId() > 0) {
                    updateMessage(chatMessage);
                } else {
                    ChatMessage findMessage = findMessageBySeqId(peer_id, chatMessage.getMsgid(), chatMessage.getSeq_id());
                    if (findMessage != null) {
                        chatMessage.setId(findMessage.getId());
                    }
                    updateMessage(chatMessage);
                }
            }
        }
    }

    /**
     * Clears the id so greenDAO assigns a new row id, and stamps the peer on the message. Returns
     * that row id, or -1 for null input or a failed insert.
     */
    private static long insertMessage(ChatMessage chatMessage, int peer_id) {
        if (chatMessage != null) {
            try {
                chatMessage.setId(null);
                chatMessage.setPeer_id(peer_id);
                return GreenDaoManager.getSession().getChatMessageDao().insert(chatMessage);
            } catch (Exception ex) {
                Log.i("ChatDBManager", "insertMessage: " + ex.getMessage());
            }
        }
        return -1;

    }

    /**
     * With bReplace false, always attempts an insert. With bReplace true, updates the stored row
     * found by peer, msgid and seq_id and returns its id, or inserts when nothing matches. Returns
     * -1 for null input or a failed insert.
     */
    public static long insertOrUpdateMessage(boolean bReplace, ChatMessage chatMessage, int peer_id) {
        long _id = -1;
        if (chatMessage == null) {
            return _id;
        }

        try {
            if (!bReplace) {
                chatMessage.setId(null);
                _id = insertMessage(chatMessage, peer_id);
            } else {
                // The lookup and both write paths use peer_id from the argument.
                ChatMessage findMessage = findMessageBySeqId(peer_id, chatMessage.getMsgid(), chatMessage.getSeq_id());
                if (findMessage != null) {
                    _id = findMessage.getId();
                    chatMessage.setId(_id);
                    chatMessage.setPeer_id(peer_id);
                    updateMessage(chatMessage);
                } else {
                    chatMessage.setId(null);
                    _id = insertMessage(chatMessage, peer_id);
                }
            }
        } catch (Exception e) {
            Log.i("ChatDBManager", "insertOrUpdateMsg: " + e.getMessage());
            _id = -1;
        }
        return _id;
    }

    /**
     * Inserts each message without looking for an existing copy; insertMessage skips null entries
     * and only logs failed inserts.
     */
    public static void insertMessages(List<ChatMessage> chatMessages, int peer_id) {
        if (chatMessages == null) {
            return;
        }

        for (int i = 0; i < chatMessages.size(); i++) {
            ChatMessage chatMessage = chatMessages.get(i);
            insertMessage(chatMessage, peer_id);
        }
    }

    /**
     * Replace mode for every item: matching rows are updated and the rest are inserted.
     */
    public static void insertOrUpdateMessages(List<ChatMessage> chatMessages, int peer_id) {
        if (chatMessages == null) {
            return;
        }

        for (int i = 0; i < chatMessages.size(); i++) {
            ChatMessage chatMessage = chatMessages.get(i);
            insertOrUpdateMessage(true, chatMessage, peer_id);
        }
    }

    public static void deleteMessage(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }

        try {
            GreenDaoManager.getSession().getChatMessageDao().delete(chatMessage);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "deleteMessage: " + ex.getMessage());
        }
    }


    /**
     * Returns contacts whose delete_flag is not 1, ordered by top_weight, then sort_key, then
     * update_time, each descending; e.g. two contacts with equal top_weight are ranked by the
     * larger sort_key. Returns null on failure.
     */
    public static List<ChatContact> loadAllContacts() {
        List<ChatContact> contacts = null;
        try {
            // 按 top_weight、sort_key、update_time 降序排列
            QueryBuilder<ChatContact> builder = GreenDaoManager.getSession().getChatContactDao().queryBuilder();
            builder.where(ChatContactDao.Properties.Delete_flag.notEq(1));
            builder.orderDesc(ChatContactDao.Properties.Top_weight, ChatContactDao.Properties.Sort_key,
                    ChatContactDao.Properties.Update_time);
            Query<ChatContact> query = builder.build();
            contacts = query.list();
            // The whole list is formatted for the log only when debug is on.
            if (ChatDataCenter.getInstance().isDebug()) {
                Log.i("ChatDBManager", "loadAllContacts: list:" + ContactLogFormatter.format(contacts));
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "loadAllContacts: " + ex.getMessage());
            contacts = null;
        }
        return contacts;
    }


    /**
     * Removes every contact row for the peer, including flagged ones; entities already loaded stay
     * attached.
     */
    public static void deleteContactsByPeer(int peer_id) {
        try {
            DeleteQuery<ChatContact> deleteQuery = GreenDaoManager.getSession().getChatContactDao().queryBuilder()
                    .where(ChatContactDao.Properties.Peer_id.eq(peer_id))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "deletePeerContact: " + ex.getMessage());
        }
    }


    public static void updateContacts(List<ChatContact> contacts) {
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ChatContact chatContact = contacts.get(i);
            updateContact(chatContact);
        }
    }

    /**
     * Merges incoming contacts into the stored rows matched by peer_id. Like saveMessages it only
     * updates, so a contact with no id and no stored match is not written. Requires a non-null
     * list.
     */
    public static void saveContacts(List<ChatContact> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            ChatContact chatContact = contacts.get(i);
            if (chatContact != null) {
                ChatContact findContact = findContactByPeerId(chatContact.getPeer_id());
                // A last_msgid of 0 or less would overwrite the stored last message with nothing,
                // so the stored id and text are copied over first.
                if (chatContact.getLast_msgid() <= 0 && findContact != null) {
                    chatContact.setLast_msgid(findContact.getLast_msgid());
                    chatContact.setLast_msg(findContact.getLast_msg());//保留原来老的信息
                }
                if (chatContact.getId() != null && chatContact.getId() > 0) {
                    updateContact(chatContact);
                } else {
                    if (findContact != null) {
                        chatContact.setId(findContact.getId());//根据Id来更新
                    }
                    updateContact(chatContact);
                }
            }
        }
    }

    /**
     * Upserts each contact by peer_id and writes the resulting row id back into it, -1 on failure;
     * the returned list holds the same objects in input order.
     */
    public static List<ChatContact> insertContacts(List<ChatContact> contacts) {
        List<ChatContact> addedContacts = new ArrayList<>();
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ChatContact chatContact = contacts.get(i);
            long insertId = insertOrReplaceContact(chatContact);
            chatContact.setId(insertId);
            addedContacts.add(chatContact);
        }
        return addedContacts;
    }

    public static void deleteContacts(List<ChatContact> contacts) {
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ChatContact chatContact = contacts.get(i);
            deleteContact(chatContact);
        }
    }

    /**
     * Zeros both unread counters and persists them; does nothing when the peer has no contact row.
     */
    public static void resetUnread(int peer_id) {
        ChatContact chatContact = ChatDBManager.findContactByPeerId(peer_id);
        if (chatContact != null) {
            chatContact.setUnread_count(0);
            chatContact.setUnread_gift_count(0);
            updateContact(chatContact);
        }
    }


    /**
     * Null or id-less contacts are skipped because update() locates the row by primary key.
     */
    public static void updateContact(ChatContact chatContact) {
        if (chatContact == null || chatContact.getId() == null) {
            return;
        }
        try {
            GreenDaoManager.getSession().getChatContactDao().update(chatContact);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "updateContactDb: " + ex.getMessage());
        }
    }

    /**
     * Returns the new row id, or -1 for null input or a failed insert.
     */
    private static long insertContact(ChatContact chatContact) {
        long insertId = -1;
        if (chatContact == null) {
            return insertId;
        }
        try {
            //保证数据的插入操作，不受id的影响
            chatContact.setId(null);
            insertId = GreenDaoManager.getSession().getChatContactDao().insert(chatContact);
            if (ChatDataCenter.getInstance().isDebug()) {
                Log.i("ChatDBManager", "insertContactDb: insertId :" + insertId + " peer_id: " + chatContact.getPeer_id() + "msg_id" + chatContact.getLast_msgid());
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertContactDb: " + ex.getMessage());
            insertId = -1;
        }
        return insertId;
    }

    /**
     * Upsert keyed on peer_id. If a stored row with a non-zero id exists, the caller's contact
     * takes that id and overwrites the row; otherwise it is inserted. Returns the row id, or -1
     * for null input or failure.
     */
    public static long insertOrReplaceContact(ChatContact chatContact) {
        long insertId = -1;
        if (chatContact == null) {
            return insertId;
        }
        try {
            ChatContact findContact = findContactByPeerId(chatContact.getPeer_id());
            if (findContact != null && findContact.getId() != 0) {
                insertId = findContact.getId();
                chatContact.setId(insertId);
                updateContact(chatContact);
            } else {
                //保证数据的插入操作，不受id的影响
                chatContact.setId(null);
                insertId = insertContact(chatContact);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertOrReplaceContactDb: " + ex.getMessage());
            insertId = -1;
        }
        return insertId;
    }

    /*
     * 补全当前chatContact的id字段并更新 如果存在
     */
    public static long fillContactIdIfExists(ChatContact chatContact) {
        // Same lookup as insertOrReplaceContact but never inserts: returns the stored row id after
        // overwriting that row with the caller's fields, or -1 when the peer has no row.
        long insertId = -1;
        if (chatContact == null) {
            return insertId;
        }
        try {
            ChatContact findContact = findContactByPeerId(chatContact.getPeer_id());
            if (findContact != null && findContact.getId() != 0) {
                insertId = findContact.getId();
                chatContact.setId(insertId);
                updateContact(chatContact);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertOrReplaceContactDb: " + ex.getMessage());
            insertId = -1;
        }
        return insertId;

    }

    /**
     * Returns the first row for the peer with no delete_flag filter, so flagged contacts are found
     * too; returns null when there is none or on error.
     */
    public static ChatContact findContactByPeerId(int peer_id) {
        try {
            QueryBuilder<ChatContact> builder = GreenDaoManager.getSession().getChatContactDao().queryBuilder();
            builder.where(ChatContactDao.Properties.Peer_id.eq(peer_id));
            Query<ChatContact> query = builder.build();
            List<ChatContact> list = query.list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "findContactByPeerId: " + ex.getMessage());
        }
        return null;
    }

    public static void deleteContact(ChatContact chatContact) {
        if (chatContact == null) {
            return;
        }
        try {
            GreenDaoManager.getSession().getChatContactDao().delete(chatContact);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "deleteContactDb: " + ex.getMessage());
        }
    }

    /*
     * 获取version_id最大的联系人
     */
    public static ChatContact getLatestContact() {
        try {
            QueryBuilder<ChatContact> builder = GreenDaoManager.getSession().getChatContactDao().queryBuilder();
            builder.where(ChatContactDao.Properties.Delete_flag.notEq(1));
            // status IS NULL is listed separately because in SQL a NULL status does not satisfy
            // not-equal-to-2, so contacts with no status would otherwise drop out.
            builder.whereOr(ChatContactDao.Properties.Status.isNull(), ChatContactDao.Properties.Status.notEq(2));
            // The highest version_id wins, and limit(1) returns only that row.
            builder.orderDesc(ChatContactDao.Properties.Version_id);
            builder.limit(1);
            Query<ChatContact> query = builder.build();
            List<ChatContact> list = query.list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMaxContact: error: " + ex.getMessage());
        }
        return null;
    }
}
