package com.quavatro.cyvozo.business.imchat.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.imchat.IMChatContracts;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.json.GsonUtils;
import com.ralmevia.chatdata.ChatDBManager;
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
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Sending a text in the private chat: the message is shown as sending, stored, sent to the server,
 * and the server's msg id replaces the local one in the store and on the screen; all steps carry
 * the same local seq id.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatMessagePresenterTest {
    private static final int PEER = 4402;
    private HttpServer server;
    private final List<String> steps = new ArrayList<>();
    private final List<Long> seqIds = new ArrayList<>();
    private IChatMessage updated;

    private final IMChatContracts.ChatMessageView view = new IMChatContracts.ChatMessageView() {
        @Override public void appendMessage(UiMessage l) { }
        @Override public void onMessageSent(IChatMessage m, boolean ok, int code, String msg, long seq) {
            steps.add("sent " + ok); seqIds.add(seq); }
        @Override public void onMessageStored(IChatMessage m, boolean resend, long seq) {
            steps.add("stored " + m.getStatus()); seqIds.add(seq); }
        @Override public void onMessageRemoved(long seq) { }
        @Override public void onMessageUpdated(IChatMessage m, boolean ok, long seq) {
            steps.add("updated"); seqIds.add(seq); updated = m; }
        @Override public void onUserUpdated(UserModel u) { }
        @Override public void showRelationRoom(com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel.UserRelationRoomData d) { }
        @Override public void showUserProfile(UserModel u) { steps.add("profile " + u.id); }
        @Override public void addMessages(List<IChatMessage> list) { }
        @Override public void insertMessages(List<IChatMessage> list) { }
        @Override public void prependOlderMessages(List<IChatMessage> list) { }
        @Override public ArrayList<UiMessageEntity> getMessages() { return new ArrayList<>(); }
        @Override public void setGiftListModels(ArrayList<com.cyvozo.gift.giftwall.delegate.model.GiftModel> g) { }
    };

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
        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "presenter-send-test.db");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v2/message/send", exchange -> {
            byte[] answer = ("{\"dm_error\":0,\"msg\":{\"msgid\":900,\"version_id\":77,\"update_time\":1700000000,"
                    + "\"content\":{\"text_content\":{\"content\":\"hi\"}}}}").getBytes(StandardCharsets.UTF_8);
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
    public void sentTextIsStoredThenTakesTheServersMessageId() {
        IMChatMessagePresenter presenter = new IMChatMessagePresenter();
        presenter.setMessageView(view);
        UserModel peer = new UserModel();
        peer.id = PEER;
        peer.nick = "Ann";
        UserModel self = new UserModel();
        self.id = 7;
        self.nick = "me";
        presenter.updateUserRelation(peer, self);

        presenter.sendContent(GsonUtils.fromJson("{\"text_content\":{\"content\":\"hi\"}}", IMChatContent.class), 1);
        ShadowLooper.idleMainLooper();

        // stored as sending (4), stored as sent (0), then the server's answer and the sent message
        assertEquals("[profile " + PEER + ", stored 4, stored 0, sent true, updated]", steps.toString());
        assertEquals(1, seqIds.stream().distinct().count());
        assertEquals(900, updated.getMsgid());
        GreenDaoManager.getSession().clear();
        ChatMessage stored = ChatDBManager.getLatestMessage(PEER);
        assertEquals(900, stored.getMsgid());
        assertEquals(0, stored.getStatus());
        assertEquals((long) seqIds.get(0), stored.getSeq_id());
        assertTrue(stored.getContent().contains("hi"));
        assertEquals(900, ChatDBManager.findContactByPeerId(PEER).getLast_msgid());
    }
}
