/*
 * Sends one chat line in group 3001 through GroupChatViewModel and follows it through the
 * singleton GroupChatMessageCache. The HTTP history load fills the cache with two lines, and an
 * online count of 1 shows the long connection has joined the group. sendText then adds a third
 * entry at once, and the server's confirmation over the connection fills in that entry's msg id
 * and NORMAL status without adding a fourth. setUp logs user 100001 in on both the HTTP layer and
 * the long connection, and tearDown undoes each step and empties the cache.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean;
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus;
import com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache;
import com.quavatro.cyvozo.conn.ConnComponent;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;
import com.wellara.conn.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;
import server.State;

/**
 * Through the stand-in server: Lina opens the Night Talk Club (3001), the screen's model loads its history,
 * joins the group's long connection and sends a line; it shows at once, and the server's "c.cg.ch" on the
 * connection makes it a sent message with the server's msg id.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatSendTest {
    private static final long LINA = 100001;
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        // Points the long connection at the server's connection port.
        System.setProperty("wellara.conn.address", "127.0.0.1:" + server.connPort);
        State.User lina = server.state.user(LINA);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) LINA;
        // The session comes from the server's own state, so its checks accept this user.
        login.session = server.state.login(lina);
        login.phone = lina.phone;
        UserManager.getInstance().setLoginResult(login);
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        // onLogin comes after setLoginResult, so the common request params carry user 100001.
        http.onLogin();
        ConnComponent connection = new ConnComponent(); // the user's access connection, which carries the group's commands
        connection.initServices(RuntimeEnvironment.getApplication());
        // The connection is started only after the login result is set.
        connection.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        ConnectionManager.getInstance().stopUa();
        // The cache is a singleton that outlives the test; clearing it keeps these messages from
        // the next test.
        GroupChatMessageCache.INSTANCE.clear();
        Server.stop();
        System.clearProperty("wellara.conn.address");
    }

    @Test
    public void aSentLineIsConfirmedOnTheLongConnectionAndKept() throws Exception {
        GroupChatViewModel chat = new GroupChatViewModel();
        chat.enterGroup(3001);
        // Exactly two text lines mean the history load has finished.
        waitFor(() -> texts().size() == 2);
        assertEquals("[Tonight's topic: favourite songs, Mine is Moon River]", texts().toString());
        // the group's connection is up when the server counts Lina online in it
        waitFor(() -> chat.getOnlineInfo().getValue() != null && chat.getOnlineInfo().getValue().getOnlineCount() == 1);

        chat.sendText("Mine too!", 0, new ArrayList<>()); // shown at once as sending; the answer may come at any moment
        // Checked right after sendText with no idling, so the third entry must be added
        // synchronously.
        assertEquals(3, GroupChatMessageCache.INSTANCE.getMessages().size());
        // A msg id of 0 means not yet confirmed; the wait ends when the confirmation sets the
        // server's id on that same entry.
        waitFor(() -> GroupChatMessageCache.INSTANCE.getMessages().get(2).getMsgId() != 0);

        GroupChatBean confirmed = GroupChatMessageCache.INSTANCE.getMessages().get(2);
        assertEquals(GroupMsgLocalStatus.NORMAL.getValue(), confirmed.getMsgLocalStatus());
        assertEquals("Mine too!", confirmed.getChatContent().getTextContent().getContent());
        assertTrue(confirmed.isSelfSender());
        // Still three entries: the confirmation updated the pending entry instead of adding one.
        assertEquals(3, GroupChatMessageCache.INSTANCE.getMessages().size());
    }

    /**
     * Keeps only messages with text content, in cache order, so entries of other kinds do not
     * break the comparisons.
     */
    private static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (GroupChatBean m : GroupChatMessageCache.INSTANCE.getMessages()) {
            if (m.getChatContent() != null && m.getChatContent().getTextContent() != null) texts.add(m.getChatContent().getTextContent().getContent());
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 s, idling the main looper so main-thread posts land.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
