package com.quavatro.cyvozo.business.imchat.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.network.http.response.HttpResponse2;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMChatMessageEntityTest {

    private static final String FETCH_REPLY = "{\"dm_error\":0,\"next_msgid\":40,\"msgs\":["
            + "{\"peer_id\":42,\"msgid\":52,\"seq_id\":9,\"type\":1,\"status\":0,\"has_read\":1,\"is_sender\":1,"
            + "\"create_time\":1700000100,\"version_id\":88,\"sort_key\":3,\"delete_flag\":0,"
            + "\"content\":{\"text_content\":{\"content\":\"see you\"}}},"
            + "{\"peer_id\":42,\"msgid\":51,\"seq_id\":0,\"type\":1,\"status\":0,\"is_sender\":0,"
            + "\"create_time\":1700000000,\"version_id\":87,\"delete_flag\":2,"
            + "\"content\":{\"text_content\":{\"content\":\"hello\"}}}]}";

    @Test
    public void serverPageBecomesSortedMessagesThatSurviveTheDatabase() {
        HttpResponse2<IMChatMessageResult> response = new HttpResponse2<>(IMChatMessageResult.class);
        assertTrue(response.onResponse(200, FETCH_REPLY));

        // as IMChatMessageModel turns a fetched page into entities
        List<IMChatMessageEntity> parsed = new ArrayList<>();
        for (IMChatMessageAidEntity aid : response.getData().msgs) {
            parsed.add(new IMChatMessageEntity(aid));
        }
        Collections.sort(parsed, new MessageSorter());
        assertEquals(40, response.getData().next_msgid);
        assertEquals(51, parsed.get(0).getMsgid());
        assertFalse(parsed.get(0).getIs_sender());
        assertEquals(2, parsed.get(0).getDelete_flag());
        assertTrue(parsed.get(1).getIs_sender());
        assertEquals(88, parsed.get(1).getVersion_id());
        assertEquals("see you", IMChatMessageEntity.getContentBean(parsed.get(1)).getText_content().content);

        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "parse-test.db");
        ChatDBManager.insertOrUpdateMessages(new ArrayList<ChatMessage>(parsed), 42);
        GreenDaoManager.getSession().clear();
        ChatMessage stored = ChatDBManager.findMessageBySeqId(42, 52, 9);
        assertEquals("see you", IMChatMessageEntity.getContentBean(stored).getText_content().content);
        assertEquals(1700000100L, stored.getCreate_time());
    }
}
