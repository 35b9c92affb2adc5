package com.quavatro.cyvozo.business.imchat.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.imchat.IMChatContracts;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

/**
 * The conversation list: the private contacts synced from the server and the group conversations
 * are merged into one list, pinned groups first, then newest first (contact times in seconds or
 * milliseconds); opening a conversation clears its unread count in the store and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatListPresenterTest {
    private HttpServer server;
    private final List<String> cleanRequests = new CopyOnWriteArrayList<>();
    private final List<List<ConversationModel>> published = new CopyOnWriteArrayList<>();
    private final List<Integer> openedRows = new ArrayList<>();
    private IMChatListPresenter presenter;

    private final IMChatContracts.ConversationListView view = new IMChatContracts.ConversationListView() {
        @Override public void setData(List<ConversationModel> data) { published.add(data); }
        @Override public void removeConversation(ConversationModel model) { }
        @Override public void updateGroupHelperStatus(int unread, long lastUpdateTime, boolean enabled) { }
        @Override public void refreshItem(int position) { openedRows.add(position); }
    };

    @Before
    public void setUp() throws Exception {
        resetRx();
        IMChatStatisticsManager.getInstance().reset();
        // the sync manager keeps its request state between tests: start from idle
        setField(IMChatDataManager.getInstance(), "isRequesting", false);
        setField(IMChatDataManager.getInstance(), "lastRequestTime", 0L);
        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "conversation-list-test.db");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/api/v2/message/list", "{\"dm_error\":0,\"next_version_id\":9,\"has_more\":0,\"chats\":["
                + "{\"peer_id\":11,\"contact_type\":0,\"unread_count\":3,\"version_id\":5,\"update_time\":1700000500},"
                + "{\"peer_id\":12,\"contact_type\":0,\"version_id\":4,\"update_time\":1700000300000},"
                + "{\"peer_id\":13,\"contact_type\":1,\"version_id\":3,\"update_time\":1700000900}]}");
        answer("/api/user/group_chat_latest_status", "{\"dm_error\":0,\"data\":{\"user_groups\":["
                + "{\"group_id\":1,\"group_name\":\"pinned\",\"top\":1,\"latest_message\":{\"create_time\":1700000100}},"
                + "{\"group_id\":2,\"group_name\":\"other\",\"top\":0,\"latest_message\":{\"create_time\":1700000400}}]}}");
        answer("/api/v2/message/unread/clean", "{\"dm_error\":0}");
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        presenter = new IMChatListPresenter(view);
    }

    @After
    public void tearDown() throws Exception {
        presenter.onDestroy();
        server.stop(0);
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        IMChatStatisticsManager.getInstance().reset();
        setField(IMChatDataManager.getInstance(), "isRequesting", false);
        resetRx();
    }

    @Test
    public void contactsAndGroupsAreMergedPinnedFirstThenNewestFirst() throws Exception {
        presenter.refreshConversations();
        waitFor(() -> !published.isEmpty() && order(last()).equals("g1 p11 g2 p12"));

        // the greeting contact (type 1) is not a conversation of this list
        assertEquals("g1 p11 g2 p12", order(last()));
    }

    @Test
    public void openingAConversationClearsItsUnreadHereAndOnTheServer() throws Exception {
        presenter.refreshConversations();
        waitFor(() -> !published.isEmpty() && order(last()).contains("p11"));
        IChatContact contact = last().get(1).getPrivateChatConversation();
        assertEquals(3, contact.getUnread_count());

        presenter.clearContactUnRead(contact, 1);
        waitFor(() -> !cleanRequests.isEmpty());

        assertEquals(0, contact.getUnread_count());
        assertEquals("[1]", openedRows.toString());
        assertTrue(cleanRequests.get(0), cleanRequests.get(0).contains("peer_id=11"));
        waitFor(() -> {
            GreenDaoManager.getSession().clear();
            IChatContact stored = ChatDBManager.findContactByPeerId(11);
            return stored != null && stored.getUnread_count() == 0;
        });
        // nothing left to clear: no second request
        presenter.clearContactUnRead(contact, 1);
        assertEquals(1, openedRows.size());
    }

    private List<ConversationModel> last() {
        return published.get(published.size() - 1);
    }

    private static String order(List<ConversationModel> list) {
        StringBuilder sb = new StringBuilder();
        for (ConversationModel model : list) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(model.isGroupChat() ? "g" + model.getGroupChatConversation().getGroupId()
                    : "p" + model.getPrivateChatConversation().getPeer_id());
        }
        return sb.toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            if (path.endsWith("/clean")) {
                cleanRequests.add(exchange.getRequestURI().getRawQuery() + " " + read(exchange.getRequestBody()));
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
        io.reactivex.plugins.RxJavaPlugins.reset();
    }
}
