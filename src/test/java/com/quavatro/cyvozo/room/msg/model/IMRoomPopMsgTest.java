/*
 * Builds IMRoomPopMsg from a chat PushModel and from a ChatContact with an unread message, and
 * checks that each gives the peer's user id with peerType 1.
 */
package com.quavatro.cyvozo.room.msg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.ralmevia.chatdata.entity.ChatContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message pop shown in a room: a chat push and an unread contact both pop up as a one-to-one
 * chat with the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class IMRoomPopMsgTest {

    @Test
    public void aChatPushPopsUpAsAChatWithTheSender() {
        PushModel push = new PushModel();
        push.type = "msg";
        push.sender = 7;
        push.link = "blive://pname=chat&user=7&msgtype=1";
        // An Alert object is attached, though none of its fields are set.
        push.alert = new PushModel.Alert();

        IMRoomPopMsg pop = IMRoomPopMsg.buildRoomPopMsg(push);

        assertNotNull(pop);
        assertEquals(7, pop.userId);
        assertEquals(1, pop.peerType);
    }

    @Test
    public void anUnreadContactPopsUpAsAChatNotAGroup() {
        ChatContact contact = new ChatContact();
        contact.setPeer_id(2);
        contact.setUnread_count(1);
        // The id inside contact_user matches peer_id 2.
        contact.setContact_user("{\"id\":2,\"nick\":\"Ann\"}");

        IMRoomPopMsg pop = IMRoomPopMsg.buildRoomPopMsg(contact);

        assertNotNull(pop);
        assertEquals(2, pop.userId);
        assertEquals(1, pop.peerType);
    }
}
