package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.ralmevia.chatdata.entity.IChatContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import server.Rooms;

/**
 * Kai, in his room "Night Talk", invites the newcomer Mei from his room's newcomer square; his invitation
 * comes to her as a link message, in her greetings inbox as he is a stranger to her, and the link, opened as her chat
 * opens it, takes her into the room Kai is in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewcomerInviteTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100003);
        new RouterRegistry().onApplicationCreate(session.app); // the app's links, as its start registers them
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void theInvitationLinkTakesTheNewcomerIntoTheInvitersRoom() throws Exception {
        session.remote(100002, "1700002");
        String kai = "uid=100002&sid=" + session.server.state.login(session.server.state.user(100002));
        JsonObject square = call("GET", "/api/newuser/v2/list?" + kai, null);
        assertEquals("Mei", square.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonObject("user").get("nick").getAsString());
        call("POST", "/api/newuser/v2/invite?" + kai, "{\"peer_id\":100003,\"type\":1,\"seq_id\":1}");

        // Mei's Messages tab: the app syncs her conversations on login; Kai, a stranger to her, is in her greetings inbox
        EventBus.getDefault().post(new ToggleEvent(true)); // the contact sync starts afresh, as after a logout
        new IMChatModule().onLogin();
        RoomSession.await(() -> IMChatStatisticsManager.getInstance().getGreetContacts().stream().anyMatch(c -> c.getPeer_id() == 100002));
        IChatContact greeting = IMChatStatisticsManager.getInstance().getGreetContacts().get(0);
        assertEquals("[链接]", ChatMessageFormatter.getLastMsgSummary(IMChatContactEntity.getLast_msg_bean(greeting))); // a link message
        assertEquals(1, greeting.getUnread_count());

        String mei = "uid=100003&sid=" + session.server.state.user(100003).session;
        com.google.gson.JsonArray messages = call("GET", "/api/v2/message/fetch?" + mei + "&peer_id=100002&msgid=0&type=backword", null).getAsJsonArray("msgs");
        JsonObject message = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals(10, message.get("type").getAsInt());
        RouterRegistry.routeUrl(session.app, message.getAsJsonObject("content").getAsJsonObject("text_content").get("url").getAsString(), "");

        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        AudioRoomActivity room = session.open(AudioRoomActivity.class);
        RoomSession.await(() -> "Night Talk".equals(((TextView) room.findViewById(R.id.tv_name)).getText().toString()));
        RoomSession.await(() -> Rooms.rooms.get("1700002").online.contains(100003L));
    }

    private JsonObject call(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + session.server.httpPort + path));
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) request.header("Content-Type", "application/json");
        return new JsonParser().parse(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }
}
