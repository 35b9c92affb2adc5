/*
 * Runs a join-approval round trip against server.Server through the app's real network stack,
 * switching the logged-in user between MEI and LINA with logIn. MEI first reads the club's join
 * condition through GroupInfoViewModel. LINA then loads her helper entries with
 * GroupAideViewModel, approves MEI's request, and reloads to see it marked approved with her as
 * operator. Finally MEI loads the group info and finds permission 1.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.groupchat.bean.GroupAideBean;
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupInfoViewModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;
import server.State;

/**
 * Through the stand-in server: Mei asks to join the Night Talk Club, which takes members on an
 * admin's approval; its admin Lina finds the request in her group helper, approves it, and the helper then shows it
 * approved by her, while the group page tells Mei she is a member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAideViewModelTest {
    /**
     * These ids must exist in server.state, because logIn looks the user up there.
     */
    private static final long LINA = 100001, MEI = 100003;
    private static final int CLUB = 3001;
    private Server server;

    @Before
    public void setUp() throws Exception {
        // httpPort is read back from the started server for the host properties.
        server = Server.start(0, 0);
        // Both host properties point the app's requests at the local HTTP port.
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        // Installs the shared OkHttp client as the app's network layer for this test.
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Logging out leaves no user set for the next test.
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void aRequestToJoinWaitsForAnAdminWhoApprovesIt() throws Exception {
        logIn(MEI);
        GroupInfoViewModel page = new GroupInfoViewModel();
        page.loadJoinStatus(CLUB);
        waitFor(() -> page.getJoinStatus().getValue() != null);
        assertEquals(2, page.getJoinStatus().getValue().getStatus()); // the condition: an admin must agree

        logIn(LINA);
        GroupAideViewModel helper = new GroupAideViewModel();
        helper.loadAides();
        // Exactly one helper entry is expected, MEI's request; its join status is 0 before
        // approval and 1 after.
        waitFor(() -> helper.getGetAides().size() == 1);
        GroupAideBean request = helper.getGetAides().get(0);
        assertEquals("Mei", request.getJoinNick());
        assertEquals(0, request.getJoinStatus());

        // MEI's id fits in an int, so the cast loses nothing.
        helper.acceptAide(CLUB, (int) MEI, 1);
        waitFor(() -> helper.getGetJoinStatus().getValue() != null);
        assertTrue(helper.getGetJoinStatus().getValue().getSucceed());
        // Reloads and waits until the single entry reads status 1.
        helper.loadAides();
        waitFor(() -> helper.getGetAides().size() == 1 && helper.getGetAides().get(0).getJoinStatus() == 1);
        assertEquals("Lina", helper.getGetAides().get(0).getOperatorNick());

        logIn(MEI);
        // A new model, so nothing from MEI's earlier page carries over; setLiveId gives it the
        // group to load.
        GroupInfoViewModel again = new GroupInfoViewModel();
        again.setLiveId(CLUB);
        again.loadGroupInfo();
        waitFor(() -> again.getGroupInfo() != null);
        assertEquals(1, again.getGroupInfo().getUserGroupSetting().getPermission());
    }

    /** A login as the app keeps it: the session, then the common params of every request (HttpAppModule). */
    private void logIn(long uid) {
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        // The session is issued by the server's own state, so the server accepts this user's
        // requests.
        login.session = server.state.login(user);
        login.phone = user.phone;
        UserManager.getInstance().setLoginResult(login);
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        // onLogin runs after setLoginResult, so the common request params pick up this user rather
        // than the previous one.
        http.onLogin();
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
