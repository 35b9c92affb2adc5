/*
 * Checks that ChatMsgBlockManager keeps per-peer ranges of message ids as blocks. Batches that
 * share an id merge, separate ones stay apart, and the blocks survive a reload from the database
 * after the session is cleared.
 */
package com.ralmevia.chatdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgBlockManagerTest {

    /**
     * Only msgid is set, since blocks use just the lowest and highest id of each batch.
     */
    private static List<IChatMessage> messages(long... msgids) {
        List<IChatMessage> list = new ArrayList<>();
        for (long msgid : msgids) {
            ChatMessage m = new ChatMessage();
            m.setMsgid(msgid);
            list.add(m);
        }
        return list;
    }

    @Test
    public void touchingBlocksMergeAndSurviveReloadFromTheDatabase() {
        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "block-test.db");
        ChatMsgBlockManager manager = ChatMsgBlockManager.getInstance();
        manager.switchPeer(42);

        // Traced: {9,3,7} gives [3,9]; {9,12} shares 9 and merges into [3,12]; {20,25} touches
        // nothing and stays as [20,25].
        manager.addMessages(42, messages(9, 3, 7));
        manager.addMessages(42, messages(9, 12));
        manager.addMessages(42, messages(20, 25));

        // the blocks are read again from the CHAT_BLOCK row
        GreenDaoManager.getSession().clear();
        manager.switchPeer(42);

        // Ten lies inside [3,12]. Fifteen falls in the gap between 12 and 20, so it finds nothing.
        // Twenty-one lies in [20,25]. Peer 7 was never given blocks.
        MessageBlock merged = manager.findBlock(42, 10);
        assertNotNull(merged);
        assertEquals(3, merged.min_msg_id);
        assertEquals(12, merged.max_msg_id);
        assertNull(manager.findBlock(42, 15));
        assertEquals(25, manager.findBlock(42, 21).max_msg_id);
        assertNull(manager.findBlock(7, 10));
    }
}
