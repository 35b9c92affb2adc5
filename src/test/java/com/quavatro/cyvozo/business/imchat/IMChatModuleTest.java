/*
 * Checks chat state after KAI logs in against server.Server. setUp resets the contact sync with a
 * ToggleEvent. The test logs KAI in, runs HttpAppModule.onLogin and then IMChatModule.onLogin, and
 * waits for the conversation with LINA to appear among IMChatStatisticsManager's general contacts
 * with a last message. It then builds an IMChatMessageModel with LINA as peer and collects every
 * list that loadLatestMessages hands to its callback. The latest list must hold the three texts in
 * the order they were written, with the right sender flags.
 */
package com.quavatro.cyvozo.business.imchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.model.IMChatMessageModel;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.Server;
import server.State;

/**
 * Through the stand-in server: after Kai logs in, the app opens his chat database and syncs his
 * conversations (IMChatModule, HttpAppModule on login); the Messages list holds Lina's conversation with its last
 * message and his unread count, and the chat screen's model fetches their messages in the order they were written.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatModuleTest {
    /**
     * These ids must exist in server.state, because the test looks KAI up there.
     */
    private static final long KAI = 100002, LINA = 100001;
    private Server server;

    @Before
    public void setUp() throws Exception {
        // httpPort is read back from the started server for the host properties.
        server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        EventBus.getDefault().post(new ToggleEvent(true)); // as after a logout: the contact sync starts afresh
    }

    @After
    public void tearDown() {
        // Logging out leaves no user set for the next test.
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void afterLoginTheListAndTheChatHoldWhatThePeerWrote() throws Exception {
        State.User kai = server.state.user(KAI);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) KAI;
        login.session = server.state.login(kai);
        login.phone = kai.phone;
        UserManager.getInstance().setLoginResult(login);
        // the network as ApplicationInitializer sets it up: the client that adds the common params
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        http.onLogin(); // as ComponentCenter hands the login on, in its order
        // IMChatModule's login runs after HttpAppModule's, so its requests carry KAI's params.
        new IMChatModule().onLogin();

        // Waits for both the contact and its last message before reading either.
        waitFor(() -> contact(LINA) != null && contact(LINA).getLast_msg() != null);
        IChatContact lina = contact(LINA);
        assertEquals(1, lina.getUnread_count()); // "Yes, at nine. Come by!"
        // The last message is the failure text, so a mismatch shows what was there.
        assertTrue(lina.getLast_msg(), lina.getLast_msg().contains("bring friends"));

        UserModel peer = new UserModel();
        // Only the peer's id and nick are set.
        peer.id = (int) LINA;
        peer.nick = "Lina";
        IMChatMessageModel chat = new IMChatMessageModel();
        chat.setPeerUser(peer);
        // Each callback call adds one list, and only the latest is checked; a copy-on-write list
        // is used because calls may come from other threads.
        List<List<IChatMessage>> shown = new CopyOnWriteArrayList<>();
        // Subscribing starts the load; the stream's own values are ignored and its errors printed.
        chat.loadLatestMessages((int) LINA, shown::add).subscribe(list -> { }, Throwable::printStackTrace);
        // Waits until the most recent list holds three texts, since an earlier list may hold
        // fewer.
        waitFor(() -> !shown.isEmpty() && texts(shown.get(shown.size() - 1)).size() == 3);

        List<IChatMessage> messages = shown.get(shown.size() - 1);
        assertEquals("[Hi Lina, are you singing tonight?, Yes, at nine. Come by!, I'll bring friends]", texts(messages).toString());
        // Index 0 is KAI's own opening line and index 1 is LINA's reply.
        assertTrue(messages.get(0).getIs_sender());
        assertEquals(false, messages.get(1).getIs_sender());
    }

    private static IChatContact contact(long peer) {
        // Linear search by peer id; returns null when there is no such contact.
        for (IChatContact c : IMChatStatisticsManager.getInstance().getGeneralContacts()) {
            if (c.getPeer_id() == peer) return c;
        }
        return null;
    }

    private static List<String> texts(List<IChatMessage> messages) {
        List<String> texts = new ArrayList<>();
        // Each message is expected to carry text content, which getContentBean extracts.
        for (IChatMessage m : messages) texts.add(IMChatMessageEntity.getContentBean(m).getText_content().content);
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
