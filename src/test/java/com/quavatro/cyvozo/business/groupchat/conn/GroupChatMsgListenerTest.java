package com.quavatro.cyvozo.business.groupchat.conn;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean;
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatContent;
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatMsgType;
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus;
import com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupChatMsgListenerTest {

    /** Feeds the cache the way the group chat screen does. */
    private final GroupChatListener screen = new GroupChatListener() {
        @Override
        public void onChatMsgReceived(GroupChatBean message) {
            GroupChatMessageCache.INSTANCE.updateMessage(message);
        }

        @Override
        public void onMsgStatusChanged(long msgId, GroupMsgLocalStatus status) {
            GroupChatMessageCache.INSTANCE.updateLocalStatus(msgId, status);
        }

        @Override public void onTextReceived(String content) { }
        @Override public void onMsgPublished(GroupChatBean message) { }
        @Override public void onEnterFailed(String reason) { }
        @Override public void onForbidden(int time) { }
        @Override public void onForbidCancelled() { }
        @Override public void onMsgReferred(long msgId) { }
        @Override public void onMsgRemoved() { }
        @Override public void onUserBanned(String reason) { }
        @Override public void onUserCleared(int uid) { }
        @Override public void onMsgDeleted(long msgId) { }
        @Override public void onGroupUpdated() { }
    };

    private static GroupChatBean sending(long versionId, String text) {
        return new GroupChatBean(0L, 7, 9, GroupChatMsgType.TEXT.getValue(),
                GroupChatContent.Companion.createTextContent(text), 1, 0, 1700000000L, null,
                GroupMsgLocalStatus.SENDING.getValue(), false, versionId);
    }

    private static JSONObject serverAnswer(long versionId, int err, String msg) throws JSONException {
        JSONObject json = new JSONObject()
                .put("liveid", 9)
                .put("version_id", versionId)
                .put("b", new JSONObject().put("ev", "c.cg.ch").put("err", err).put("c", ""));
        if (msg != null) {
            json.put("msg", msg);
        }
        return json;
    }

    @After
    public void clearCache() {
        GroupChatMessageCache.INSTANCE.clear();
    }

    @Test
    public void sentMessageIsConfirmedByTheServerAndARejectedOneIsMarkedFailed() throws JSONException {
        GroupChatMsgListener listener = new GroupChatMsgListener(screen, 9);
        GroupChatMessageCache.INSTANCE.addMessage(sending(5, "hello all"));
        GroupChatMessageCache.INSTANCE.addMessage(sending(6, "blocked words"));

        listener.onNewMsg(serverAnswer(5, 0,
                "{\"msg_id\":77,\"owner_id\":7,\"live_id\":9,\"type\":1,\"is_sender\":1,\"create_time\":1700000001,"
                        + "\"content\":{\"text_content\":{\"content\":\"hello all\"}}}"));
        listener.onNewMsg(serverAnswer(6, 1, null));
        // an answer for another room is not ours
        listener.onNewMsg(serverAnswer(5, 1, null).put("liveid", 10));
        listener.unregister();

        List<GroupChatBean> messages = GroupChatMessageCache.INSTANCE.getMessages();
        assertEquals(2, messages.size());
        assertEquals(77L, messages.get(0).getMsgId());
        assertEquals(GroupMsgLocalStatus.NORMAL.getValue(), messages.get(0).getMsgLocalStatus());
        assertEquals("hello all", messages.get(0).getChatContent().getTextContent().getContent());
        assertEquals(GroupMsgLocalStatus.FAIL.getValue(), messages.get(1).getMsgLocalStatus());
        assertEquals(0L, messages.get(1).getMsgId());
    }
}
