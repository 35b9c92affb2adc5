/*
 * Covers MineViewModel against a local HttpServer. Each test registers its endpoint answers,
 * starts the server, signs a user into UserManager, observes one of the model's streams, and waits
 * on the main looper for values. The user stream gives the stored user and then the fetched one,
 * which also replaces the stored user. The relation stream publishes the server's counts. The
 * album stream gives the last album picture with state 1, or the portrait when no picture has that
 * state. UserManager is logged out and the Rx hooks are reset around each test.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The "Mine" tab: the signed-in user's profile, follow/fan counts and album head picture, each
 * fetched when the screen starts observing it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineViewModelTest {
    /**
     * It is created in setUp but started per test by start(), once that test's answers are
     * registered.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        resetRx();
        // Logging out clears any user an earlier test stored, so the stored-user check sees only
        // what signIn sets.
        UserManager.ins().logout();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    @After
    public void tearDown() {
        resetRx();
        UserManager.ins().logout();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void storedUserShowsAtOnceThenTheFetchedOneReplacesAndIsStored() throws Exception {
        // The fetched user has the same id 42 but a different nick, so the fetched value is told
        // apart from the stored one by nick alone.
        answer("/api/user/info", "{\"dm_error\":0,\"user\":{\"id\":42,\"nick\":\"Fresh\"}}");
        start();
        signIn(42, "Stale");
        List<UserModel> seen = new CopyOnWriteArrayList<>();
        Observer<UserModel> observer = seen::add;
        MineViewModel vm = new MineViewModel();

        vm.observeUser(observer);
        // The stored user must be delivered at once, inside observeUser, before any looper idle or
        // network reply.
        assertEquals("Stale", seen.get(0).nick);
        // More than one value means the fetch has answered; the last value is the fetched user.
        await(() -> seen.size() > 1);
        vm.removeUserObserver(observer);

        assertEquals("Fresh", seen.get(seen.size() - 1).nick);
        // The fetched user must also be written back to UserManager, not only published.
        assertEquals("Fresh", UserManager.ins().currentUser().nick);
    }

    @Test
    public void relationCountsComeFromTheServerAndAFailureKeepsThem() throws Exception {
        answer("/api/user/relation/numrelations",
                "{\"dm_error\":0,\"num_followings\":3,\"num_followers\":12,\"num_groups\":1}");
        start();
        signIn(42, "Me");
        List<UserNumrelationsModel> seen = new CopyOnWriteArrayList<>();
        Observer<UserNumrelationsModel> observer = seen::add;
        MineViewModel vm = new MineViewModel();

        vm.observeRelation(observer);
        await(() -> !seen.isEmpty());
        vm.removeRelationObserver(observer);
        assertEquals(3, seen.get(0).num_followings);
        assertEquals(12, seen.get(0).num_followers);

        // HttpServer rejects a second context on a path that is already registered, so the old one
        // is removed before the error answer goes in.
        server.removeContext("/api/user/relation/numrelations");
        answer("/api/user/relation/numrelations", "{\"dm_error\":500,\"error_msg\":\"busy\"}");
        // A fresh no-op observer makes observeRelation start another fetch, which now meets the
        // dm_error 500 answer.
        Observer<UserNumrelationsModel> again = value -> { };
        vm.observeRelation(again);
        // Nothing should arrive, so there is no condition to poll for; a fixed 300 ms lets the
        // failed reply return before the looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        vm.removeRelationObserver(again);
        assertEquals(1, seen.size());
    }

    @Test
    public void headPictureIsTheLastShownAlbumPictureElseThePortrait() throws Exception {
        // In order, a.jpg and c.jpg have state 1 and b.jpg has state 0, so the head picture must
        // be c.jpg, the last entry with state 1.
        answer("/api/user/profile/get_pics", "{\"dm_error\":0,\"pics\":[{\"pic\":\"a.jpg\",\"state\":1},"
                + "{\"pic\":\"b.jpg\",\"state\":0},{\"pic\":\"c.jpg\",\"state\":1}]}");
        start();
        signIn(42, "Me");
        List<String> seen = new CopyOnWriteArrayList<>();
        Observer<String> observer = seen::add;
        MineViewModel vm = new MineViewModel();

        vm.observeAlbum(observer);
        await(() -> !seen.isEmpty());
        vm.removeAlbumObserver(observer);
        assertEquals("c.jpg", seen.get(0));

        server.removeContext("/api/user/profile/get_pics");
        answer("/api/user/profile/get_pics", "{\"dm_error\":0,\"pics\":[{\"pic\":\"b.jpg\",\"state\":0}]}");
        // A new observer first gets the last picture, then the fetch's answer.
        List<String> later = new CopyOnWriteArrayList<>();
        Observer<String> laterObserver = later::add;
        vm.observeAlbum(laterObserver);
        await(() -> later.size() > 1);
        vm.removeAlbumObserver(laterObserver);
        // Comparing toString checks both values and their order in one assertion.
        assertEquals("[c.jpg, http://p/me.jpg]", later.toString());
    }

    /**
     * Sets the login result (uid and session) and the stored user separately; the portrait set
     * here is the fallback the album test expects.
     */
    private static void signIn(int uid, String nick) {
        LoginResultModel login = new LoginResultModel();
        login.uid = uid;
        login.session = "s";
        UserManager.ins().updateLoginResult(login);
        UserModel me = new UserModel();
        me.id = uid;
        me.nick = nick;
        me.portrait = "http://p/me.jpg";
        UserManager.ins().setUser(me);
    }

    /**
     * Polls for up to 10 s, idling the main looper so values the view model posts reach the
     * observers.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when the condition never held within the time limit.
        assertNotNull(done.getAsBoolean() ? "" : null);
    }

    /**
     * Starts the server and sets the host property from its bound port; tearDown clears the
     * property.
     */
    private void start() {
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Registers a fixed 200 reply for a path; sending the body length in the headers gives the
     * response a fixed Content-Length.
     */
    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Resets the rx.* hooks and Android scheduler overrides so those set elsewhere do not carry
     * into these tests.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
