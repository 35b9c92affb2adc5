/*
 * Sends one mute through ClubLinkSender over a real long connection to a local test Server, then
 * checks the body the server received. The test logs user 7 in, starts the connection for uid 7
 * and enters room 2001 before sending. tearDown undoes these steps: leave the room, shut down,
 * stop the connection, log out, stop the server and clear the address property.
 */
package com.quavatro.cyvozo.business.audio.club.link;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.business.room.conn.RoomConnectionManager;
import com.quavatro.cyvozo.conn.InkeSaManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UInt64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.Server;

/**
 * The mic requests of an audio room, as the room's long connection carries them to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubLinkSenderTest {

    @After
    public void tearDown() {
        RoomConnectionManager.leaveRoomIfActive();
        InkeSaManager.shutdown();
        ConnectionManager.getInstance().stopUa();
        UserManager.getInstance().logout();
        Server.stop();
        System.clearProperty(ConnectionManager.ADDRESS_PROPERTY);
    }

    @Test
    public void anAdminMutingAUserIsSentWithTheAdminAsOperator() throws Exception {
        Server server = Server.start(0, 0);
        // The connection address comes from a system property, so it must be set before startUa.
        System.setProperty(ConnectionManager.ADDRESS_PROPERTY, "127.0.0.1:" + server.connPort);
        BlockingQueue<JsonObject> sent = new ArrayBlockingQueue<>(4);
        // The handler queues the body of every "c.mt" request and replies with an empty JSON
        // object.
        server.conn.on(2012, "c.mt", (client, body) -> {
            sent.add(body);
            return new JsonObject();
        });
        LoginResultModel login = new LoginResultModel();
        login.uid = 7;
        login.session = "s";
        UserManager.getInstance().updateLoginResult(login);
        ConnectionManager.getInstance().startUa(UInt64.of(7), "test");
        // Entering room 2001 comes before the send, whose first argument is that same room id.
        RoomConnectionManager.enterRoom("2001", "", 0, 0);

        new ClubLinkSender().sendMute("2001", 30, 1, 0);

        // poll returns null after 10 seconds, so a mute that never arrives fails on the next line.
        JsonObject mute = sent.poll(10, TimeUnit.SECONDS);
        assertEquals(30, mute.get("userid").getAsInt());
        // op_uid 7 is not passed to sendMute. It comes from the logged-in user set above.
        assertEquals(7, mute.get("op_uid").getAsInt());
    }
}
