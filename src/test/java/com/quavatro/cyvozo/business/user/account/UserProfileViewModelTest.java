/*
 * Tests UserProfileViewModel against a JDK HttpServer on a free port, whose routes each reply with
 * fixed JSON and record the last query and body sent to them. A test registers its routes with
 * answer and then calls start, which begins serving and points UrlHostResolver's host property at
 * the server. Only then is the view model created and called. Results are read through await,
 * which pumps the main looper until a LiveData holds a value. A test that wants a second result
 * therefore first sets that LiveData back to null.
 */
package com.quavatro.cyvozo.business.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The profile screen's state: the user from api/user/info, the follow button's relation after
 * follow / unfollow answers, and the blacklist flag after block / unblock.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileViewModelTest {
    private HttpServer server;
    /** path -> query string + body of the last request to it */
    private final Map<String, String> sent = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        resetRx();
        // Created but not started, so routes can be added before it serves.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    @After
    public void tearDown() {
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void profileShowsTheUserOfTheServerAnswer() throws Exception {
        answer("/api/user/info", "{\"dm_error\":0,\"user\":{\"id\":321,\"nick\":\"Mia\",\"portrait\":\"http://p/1.jpg\"}}");
        answer("/api/user/profile/get_pics", "{\"dm_error\":0,\"pics\":[]}");
        start();
        UserProfileViewModel vm = new UserProfileViewModel();

        vm.loadUserProfile(321);
        UserModel user = await(vm.getUserModel());

        assertEquals(321, user.id);
        assertEquals("Mia", user.nick);
        String query = sent.get("/api/user/info");
        // The recorded query is the failure message if id=321 is missing.
        assertTrue(query, query.contains("id=321"));
    }

    @Test
    public void followAndUnfollowSwitchTheRelation() throws Exception {
        answer("/api/user/relation/follow", "{\"dm_error\":0}");
        answer("/api/user/relation/unfollow", "{\"dm_error\":0}");
        start();
        UserProfileViewModel vm = new UserProfileViewModel();

        vm.followOther(77);
        // Relation 1, following, after an accepted follow.
        assertEquals(Integer.valueOf(1), await(vm.getRelationType()));
        // Only checks that 77 appears somewhere in the query or body, not under which parameter.
        assertTrue(sent.get("/api/user/relation/follow").contains("77"));

        // Cleared so await waits for the unfollow answer instead of returning the old 1.
        vm.getRelationType().setValue(null);
        vm.unfollowOther(77);
        assertEquals(Integer.valueOf(0), await(vm.getRelationType()));
    }

    @Test
    public void alreadyFollowedAnswerStillShowsFollowing() throws Exception {
        // An error answer, code 1503, for a user already followed; the view model must still
        // report following.
        answer("/api/user/relation/follow", "{\"dm_error\":1503,\"error_msg\":\"already\"}");
        start();
        UserProfileViewModel vm = new UserProfileViewModel();

        vm.followOther(77);

        assertEquals(Integer.valueOf(1), await(vm.getRelationType()));
    }

    @Test
    public void relationTextMapsToTheButtonStateAndErrorsToNone() throws Exception {
        answer("/api/user/relation/relation", "{\"dm_error\":0,\"relation\":\"mutual\"}");
        start();
        UserProfileViewModel vm = new UserProfileViewModel();

        vm.loadRelationType(5);
        // The text mutual maps to 3.
        assertEquals(Integer.valueOf(3), await(vm.getRelationType()));

        // With the route removed, the server answers 404, and the view model must fall back to 0
        // rather than leave the value unset.
        server.removeContext("/api/user/relation/relation");
        vm.getRelationType().setValue(null);
        vm.loadRelationType(5);
        assertEquals(Integer.valueOf(0), await(vm.getRelationType()));
    }

    @Test
    public void blockAndUnblockSetTheBlacklistFlag() throws Exception {
        answer("/api/user/black", "{\"dm_error\":0}");
        answer("/api/user/delblack", "{\"dm_error\":0}");
        start();
        UserProfileViewModel vm = new UserProfileViewModel();

        vm.blockUser(9);
        assertEquals(Boolean.TRUE, await(vm.getBlacklisted()));
        assertTrue(sent.get("/api/user/black").contains("9"));

        vm.getBlacklisted().setValue(null);
        // Seeded with 2 so the check below can tell a reset from an untouched value.
        vm.getRelationType().setValue(2);
        vm.unblockUser(9);
        assertEquals(Boolean.FALSE, await(vm.getBlacklisted()));
        // Unblocking drops any relation the screen showed.
        assertEquals(Integer.valueOf(0), vm.getRelationType().getValue());
    }

    @Test
    public void failedBlockLeavesTheUserNotBlacklisted() throws Exception {
        answer("/api/user/black", "{\"dm_error\":1104,\"error_msg\":\"no\"}");
        start();
        UserProfileViewModel vm = new UserProfileViewModel();

        vm.blockUser(9);

        // A refused block publishes false, unlike RoomUserInfoViewModel, which leaves its block
        // state unset on refusal.
        assertEquals(Boolean.FALSE, await(vm.getBlacklisted()));
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the looper each time so posted results run. A value
     * that is already non-null returns at once.
     */
    private <T> T await(LiveData<T> data) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (data.getValue() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no value in time", data.getValue());
        return data.getValue();
    }

    private void start() {
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            // getRawQuery is null when the request has no query, and concatenation then stores the
            // text null before the body.
            sent.put(path, exchange.getRequestURI().getRawQuery() + " " + read(exchange.getRequestBody()));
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
        // Stops when read returns 0 or -1, then decodes the collected bytes as UTF-8.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Clears RxJava and RxAndroid hooks and the cached main-thread scheduler on both sides of
     * every test, so no scheduler override crosses between tests.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
