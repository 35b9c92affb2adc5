package com.quavatro.cyvozo.business.imchat.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.push.PushInitializer;
import com.quavatro.cyvozo.business.push.receiver.PushReceiverManager;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import de.greenrobot.event.EventBus;
import server.Push;
import server.Server;

/**
 * Kai's app starts push (JPush connects to the server's push side, which gives its registration
 * ID, and the app binds it to Kai once he is logged in); Kai opens his chat with Lina, and each line she sends shows in
 * his open chat: the server's pass-through "msg" reaches the app through JPush, and the app syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatReplyPushTest {
    private static final long KAI = 100002, LINA = 100001;
    private Server server;
    private final IMChatModule module = new IMChatModule();
    private ActivityController<IMChatRoomActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = ChatLogin.startServer();
        System.setProperty("jpush.address", "127.0.0.1:" + server.connPort);
        EventBus.getDefault().post(new ToggleEvent(true)); // as after a logout: the chat starts afresh
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        EventBus.getDefault().unregister(module);
        System.clearProperty("jpush.address");
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void linesFromThePeerShowInTheOpenChat() throws Exception {
        EventBus.getDefault().register(module); // as its onCreate does: the chat module hears pushes
        ChatLogin.logIn(server, KAI);
        PushReceiverManager.register(); // as the push component does
        PushInitializer.init(RuntimeEnvironment.getApplication());
        chat = Robolectric.buildActivity(IMChatRoomActivity.class, ChatLogin.chatWith((int) LINA, "Lina")).setup();
        View messages = chat.get().findViewById(R.id.messagesList);
        ChatLogin.waitFor(() -> !Push.registrations(KAI).isEmpty());

        // a second apart, as people write (the app syncs at most once a second: a push within a second of the last
        // sync, here the login's, only redraws)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send("Are you coming?");
        ChatLogin.waitFor(() -> ChatLogin.text(messages, "Are you coming?") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send("I saved you a seat");
        ChatLogin.waitFor(() -> ChatLogin.text(messages, "I saved you a seat") != null);
    }

    /** A line from Lina, as her app sends it. */
    private void send(String line) throws Exception {
        String session = server.state.login(server.state.user(LINA));
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort
                + "/api/v2/message/send?uid=" + LINA + "&sid=" + session).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"peer_id\":" + KAI + ",\"type\":1,\"seq_id\":" + System.nanoTime()
                + ",\"content\":{\"text_content\":{\"content\":\"" + line + "\"}}}").getBytes(StandardCharsets.UTF_8));
        post.getInputStream().readAllBytes();
    }
}
