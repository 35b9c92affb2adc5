package com.quavatro.cyvozo.business.imchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a stored private message becomes a row of the chat list: the side (own user or peer), the
 * text, the time (server seconds as milliseconds), the send state and its error, the row's seq id.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatMessageModelTest {

    private static ChatMessage textMessage(boolean isSender, int status, String error) {
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setIs_sender(isSender);
        message.setMsgid(100L);
        message.setCreate_time(1700000000L);
        message.setContent("{\"text_content\":{\"content\":\"hi\"}}");
        message.setStatus(status);
        message.setMsg_error(error);
        return message;
    }

    @Test
    public void sentAndReceivedTextMessagesKeepSideTimeAndSendState() {
        UserModel peer = new UserModel();
        peer.id = 42;
        peer.nick = "peer";
        UserModel self = new UserModel();
        self.id = 7;
        self.nick = "me";

        IMChatMessageModel model = new IMChatMessageModel();
        model.setPeerUser(peer);
        // no own user yet: a sent message cannot be shown
        assertNull(model.toUiMessage(textMessage(true, 0, null), 1L));
        model.setSenderUser(self);

        UiMessageEntity failed = model.toUiMessage(textMessage(true, 5, "network"), 9L);
        assertEquals(String.valueOf(UserManager.getInstance().getUid()), failed.getMsgUiUser().getId());
        assertEquals("me", failed.getMsgUiUser().getName());
        assertEquals("hi", failed.getMsgUiText());
        assertEquals(5, failed.getMsgUiStatus());
        assertEquals("network", failed.getMsgUiErrorMsg());
        assertEquals(9L, failed.getMsgUiSeqId());
        assertEquals("100", failed.getMsgUiId());
        assertEquals(1700000000000L, failed.getMsgUiCreatedAt().getTime());

        UiMessageEntity received = model.toUiMessage(textMessage(false, 0, null), 10L);
        assertEquals("42", received.getMsgUiUser().getId());
        assertEquals("peer", received.getMsgUiUser().getName());
        assertEquals(0, received.getMsgUiStatus());
    }
}
