/*
 * Round-trips messages and contacts through ChatDBManager on a GreenDao database opened before
 * each test. After writing, each test clears the session so the reads build entities from SQLite
 * rows, not from cached objects. The tests cover four things: per-peer reads that are newest first
 * and skip delete-flagged rows, updating an existing message by msgid, keeping one contact per
 * peer, and resetUnread.
 */
package com.ralmevia.chatdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatDBManagerTest {

    @Before
    public void openDatabase() {
        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "chat-test.db");
    }

    private static ChatMessage message(long msgid, String content, int deleteFlag) {
        ChatMessage m = new ChatMessage();
        m.setMsgid(msgid);
        m.setSeq_id(msgid * 10);
        m.setContent(content);
        m.setIs_sender(msgid % 2 == 0);
        m.setDelete_flag(deleteFlag);
        m.setCreate_time(1000L * msgid);
        return m;
    }

    @Test
    public void storedMessagesAreReadBackNewestFirstWithoutDeletedOnes() {
        ChatDBManager.insertOrUpdateMessage(false, message(1, "{\"text\":\"hi\"}", 0), 42);
        ChatDBManager.insertOrUpdateMessage(false, message(2, "{\"text\":\"hello\"}", 0), 42);
        ChatDBManager.insertOrUpdateMessage(false, message(3, "{\"text\":\"gone\"}", 1), 42);
        ChatDBManager.insertOrUpdateMessage(false, message(4, "{\"text\":\"other peer\"}", 0), 7);
        // forget the session's cached objects, so rows come from SQLite
        GreenDaoManager.getSession().clear();

        // With a limit of 10, the result is [2, 1]: message 3 is excluded by its delete flag and
        // message 4 belongs to another peer.
        List<ChatMessage> recent = ChatDBManager.getRecentMessages(10, 42);

        assertEquals(2, recent.size());
        assertEquals(2, recent.get(0).getMsgid());
        assertEquals("{\"text\":\"hello\"}", recent.get(0).getContent());
        assertEquals(20, recent.get(0).getSeq_id());
        assertEquals(2000L, recent.get(0).getCreate_time());
        assertEquals(true, recent.get(0).getIs_sender());
        assertEquals(42, recent.get(0).getPeer_id());
        assertEquals(1, recent.get(1).getMsgid());
        // The latest message also skips deleted message 3.
        assertEquals(2, ChatDBManager.getLatestMessage(42).getMsgid());
    }

    @Test
    public void aMessageFetchedAgainUpdatesItsRowInsteadOfAddingASecondOne() {
        // fetched messages carry no peer; the peer comes with the call, as in ChatDataCenter
        ChatDBManager.insertOrUpdateMessages(new ArrayList<>(Collections.singletonList(message(5, "{\"text\":\"hey\"}", 0))), 43);
        // The same msgid 5 comes back with new content, so the row is overwritten and the count
        // stays 1.
        ChatDBManager.insertOrUpdateMessages(new ArrayList<>(Collections.singletonList(message(5, "{\"text\":\"hey!\"}", 0))), 43);
        GreenDaoManager.getSession().clear();

        List<ChatMessage> recent = ChatDBManager.getRecentMessages(10, 43);
        assertEquals(1, recent.size());
        assertEquals("{\"text\":\"hey!\"}", recent.get(0).getContent());
    }

    @Test
    public void contactIsKeptOnePerPeerAndResetUnreadClearsBothCounters() {
        ChatContact contact = new ChatContact();
        contact.setPeer_id(42);
        contact.setLast_msg("first");
        contact.setUnread_count(3);
        contact.setUnread_gift_count(1);
        long id = ChatDBManager.insertOrReplaceContact(contact);

        ChatContact newer = new ChatContact();
        newer.setPeer_id(42);
        newer.setLast_msg("second");
        newer.setUnread_count(5);
        newer.setUnread_gift_count(2);
        assertEquals(id, ChatDBManager.insertOrReplaceContact(newer));
        GreenDaoManager.getSession().clear();

        List<ChatContact> all = ChatDBManager.loadAllContacts();
        assertEquals(1, all.size());
        assertEquals("second", all.get(0).getLast_msg());
        assertEquals(5, all.get(0).getUnread_count());

        // resetUnread must zero both the message and gift unread counts, and leave the net-delete
        // flag false.
        ChatDBManager.resetUnread(42);
        GreenDaoManager.getSession().clear();

        ChatContact stored = ChatDBManager.findContactByPeerId(42);
        assertNotNull(stored);
        assertEquals(0, stored.getUnread_count());
        assertEquals(0, stored.getUnread_gift_count());
        assertFalse(stored.isNetDelete());
    }
}
