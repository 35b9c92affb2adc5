package com.quavatro.cyvozo.business.imchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Tapping a failed message sends it again: the old row is replaced by a new copy that keeps the
 * message's seq id, so the list row and a further resend still find it.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatResendTest {
    private static final int PEER = 4301;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset();
        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "resend-test.db");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v2/message/send", exchange -> {
            byte[] answer = "{\"dm_error\":1,\"error_msg\":\"blocked\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resentMessageKeepsItsSeqIdInTheStore() {
        ChatMessage failed = new ChatMessage();
        failed.setPeer_id(PEER);
        failed.setMsgid(0);
        failed.setSeq_id(555);
        failed.setType(1);
        failed.setIs_sender(true);
        failed.setStatus(5);
        failed.setContent("{\"text_content\":{\"content\":\"hi\"}}");
        ChatDBManager.insertOrUpdateMessage(false, failed, PEER);

        UserModel peer = new UserModel();
        peer.id = PEER;
        peer.nick = "Ann";
        IMChatMessageModel model = new IMChatMessageModel();
        model.setPeerUser(peer);
        model.sendChatMessage(PEER, 0, 555, null, null,
                (ChatManager.MessageCallback<IChatMessage>) message -> { }).subscribe(o -> { }, e -> { });

        GreenDaoManager.getSession().clear();
        List<ChatMessage> stored = ChatDBManager.getFailedMessages(PEER);
        assertEquals(1, stored.size());
        assertEquals("blocked", stored.get(0).getMsg_error());
        assertEquals(555, stored.get(0).getSeq_id());
        assertNull(ChatDBManager.findMessageBySeqId(PEER, 0, 0));
    }
}
