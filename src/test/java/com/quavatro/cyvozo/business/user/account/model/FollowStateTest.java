/*
 * Drives the follow, unfollow and block calls against a local HttpServer that returns canned JSON
 * bodies from the answers map. It then checks two things: what a FollowStatusCallback receives,
 * and what FollowManager's local followings report. setUp points UrlHostResolver's host property
 * at that server and empties the FollowManager singleton, and tearDown undoes both, so each test
 * starts with no followings. Results come through the Android main looper, so each test waits with
 * await until the recorded result shows up.
 */
package com.quavatro.cyvozo.business.user.account.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.account.UserProfileRepository;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Follow / unfollow from a user card or list: the follow state reported to the caller, and the
 * local followings table kept in step (followed users in, unfollowed and blocked users out).
 */
@RunWith(RobolectricTestRunner.class)
public class FollowStateTest {
    private HttpServer server;
    /**
     * Response body per request path. A concurrent map because the server's thread reads it while
     * the test thread writes it.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Resets the RxJava and RxAndroid plugin hooks and AndroidSchedulers, so no scheduler
        // setting from an earlier test carries over.
        resetRx();
        ContextUtils.init(RuntimeEnvironment.getApplication());
        // FollowManager is a process-wide singleton; without clearing, a user followed in an
        // earlier test would still read as followed here.
        FollowManager.getInstance().clearFollowings();
        // Port 0 lets the system pick a free port, which is read back below to build the host URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] {"/api/user/relation/follow", "/api/user/relation/unfollow", "/api/user/black"}) {
            server.createContext(path, exchange -> {
                // There is no default body, so each test puts an answer for every path its calls
                // reach.
                byte[] body = answers.get(path).getBytes(StandardCharsets.UTF_8);
                // The status is always 200; success or failure is carried only by dm_error in the
                // body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        FollowManager.getInstance().clearFollowings();
        resetRx();
        // Cleared so that a later test does not send requests to this stopped server.
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void followedUserIsStoredLocallyAndUnfollowRemovesIt() throws Exception {
        answers.put("/api/user/relation/follow", "{\"dm_error\":0}");
        answers.put("/api/user/relation/unfollow", "{\"dm_error\":0}");
        UserModel user = user(601);
        Recorder follow = new Recorder();

        // The empty handlers only start the request. The outcome is read from the Recorder, and
        // errors are swallowed so they cannot fail the test outside its assertions.
        UserInfoCtrl.followUserHttp(user, follow).subscribe(r -> { }, e -> { });
        await(() -> !follow.states.isEmpty());
        assertEquals("[true]", follow.states.toString());
        // The follow also updates the passed UserModel's relation field in place.
        assertEquals("following", user.relation);
        assertTrue(FollowManager.getInstance().isFollowing(601));

        Recorder unfollow = new Recorder();
        UserInfoCtrl.unfollowUserHttp(user, unfollow).subscribe(r -> { }, e -> { });
        await(() -> !unfollow.states.isEmpty());
        assertEquals("[false]", unfollow.states.toString());
        assertFalse(FollowManager.getInstance().isFollowing(601));
    }

    @Test
    public void failureCodesDecideTheReportedState() throws Exception {
        // 1503: already following -> followed; 1104 on unfollow: not following -> not followed.
        answers.put("/api/user/relation/follow", "{\"dm_error\":1503,\"error_msg\":\"already\"}");
        answers.put("/api/user/relation/unfollow", "{\"dm_error\":1104,\"error_msg\":\"none\"}");
        Recorder follow = new Recorder();
        Recorder unfollow = new Recorder();

        // Both requests run at once, and the await below waits for both recorders.
        UserInfoCtrl.followUserHttp(user(602), follow).subscribe(r -> { }, e -> { });
        UserInfoCtrl.unfollowUserHttp(user(603), unfollow).subscribe(r -> { }, e -> { });
        await(() -> !follow.states.isEmpty() && !unfollow.states.isEmpty());

        assertEquals("[true]", follow.states.toString());
        // 1503 still reports followed, but it is also counted as one onFail call.
        assertEquals(1, follow.fails);
        assertEquals("[false]", unfollow.states.toString());
        // A failed follow stores nothing locally.
        assertFalse(FollowManager.getInstance().isFollowing(602));
    }

    @Test
    public void blockingAFollowedUserDropsItFromTheLocalFollowings() throws Exception {
        answers.put("/api/user/relation/follow", "{\"dm_error\":0}");
        answers.put("/api/user/black", "{\"dm_error\":0}");
        Recorder follow = new Recorder();
        UserInfoCtrl.followUserHttp(user(604), follow).subscribe(r -> { }, e -> { });
        await(() -> !follow.states.isEmpty());
        assertTrue(FollowManager.getInstance().isFollowing(604));

        List<Boolean> blocked = new CopyOnWriteArrayList<>();
        UserProfileRepository.blockUser(604).subscribe(blocked::add, e -> { });
        await(() -> !blocked.isEmpty());

        // On dm_error 0 blockUser emits true, and the same call removes 604 from the local
        // followings.
        assertEquals("[true]", blocked.toString());
        assertFalse(FollowManager.getInstance().isFollowing(604));
    }

    private static UserModel user(int id) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = "u" + id;
        return user;
    }

    /**
     * states lists the onFollowStatus values in order, fails counts the onFail calls, and onStart
     * is ignored. The delivering thread writes both while the test thread reads them, hence the
     * copy-on-write list and the volatile counter.
     */
    private static final class Recorder implements UserRelationListener.FollowStatusCallback {
        final List<Boolean> states = new CopyOnWriteArrayList<>();
        volatile int fails;

        @Override
        public void onStart() {
        }

        @Override
        public void onFollowStatus(boolean isFollowed) {
            states.add(isFollowed);
        }

        @Override
        public void onFail() {
            fails++;
        }
    }

    /**
     * Polls every 10 ms for at most 10 seconds, idling the main looper each round so that posted
     * callbacks run. On timeout it returns quietly and leaves the failure to the assertions. The
     * final idle runs anything posted after the condition turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
