/*
 * Runs FollowListPresenter against a JDK HttpServer on a free loopback port, whose address reaches
 * the app through the UrlHostResolver host system property. Three followings are seeded into
 * FollowManager. The presenter is bound to a recording FollowView and to the items list. Each test
 * waits until hideLoadingView is recorded, then checks the items, the view calls and the queries
 * the living endpoint received. Rx hooks and schedulers are reset before and after each test so
 * that no scheduler override carries over between tests.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowManager;
import com.quavatro.cyvozo.business.user.follow.ui.view.FollowView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Searching one's followings: matches come from the local followings table (newest id first),
 * get their live room from api/user/living, and no match shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListPresenterTest {
    private HttpServer server;
    /**
     * A CopyOnWriteArrayList, because the HTTP handler adds to it on the server's threads while
     * the test thread reads it.
     */
    private final List<String> livingQueries = new CopyOnWriteArrayList<>();
    /**
     * Records each FollowView call by name, in order; await polls this list to detect the end of a
     * load.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Passed to presenter.bind; the presenter fills this list and the test reads its data objects.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetRx();
        ContextUtils.init(RuntimeEnvironment.getApplication());
        FollowManager.getInstance().clearFollowings();
        // Port 0 lets the system pick a free port, which is read back with getAddress when the
        // host property is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/living", exchange -> {
            // The raw query is stored decoded, so the check for "uids=902,901" sees commas rather
            // than percent escapes.
            livingQueries.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            // Only uid 902 appears as live in this answer, so no other following can get a room id
            // from it.
            byte[] body = "{\"dm_error\":0,\"lives\":[{\"uid\":902,\"liveid\":\"room-902\",\"live_type\":\"audio\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // Of these three nicks, "ali" matches "alice" (901) and "alina" (902) only.
        FollowManager.getInstance().addFollowing(following(901, "alice"));
        FollowManager.getInstance().addFollowing(following(902, "alina"));
        FollowManager.getInstance().addFollowing(following(903, "bob"));
    }

    @After
    public void tearDown() {
        FollowManager.getInstance().clearFollowings();
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void matchingFollowingsAreListedWithTheirLiveRoom() throws Exception {
        FollowListPresenter presenter = new FollowListPresenter();
        presenter.bind(view(), items);

        presenter.loadFirstPage("ali");
        // hideLoadingView is treated as the end of the load. The assertions below run only after
        // it is recorded or after await gives up.
        await(() -> calls.contains("hideLoadingView"));

        assertEquals(2, items.size());
        UserFollowingOrFanModel first = (UserFollowingOrFanModel) items.get(0).getData();
        UserFollowingOrFanModel second = (UserFollowingOrFanModel) items.get(1).getData();
        assertEquals(902, first.user.id);
        assertEquals("room-902", first.living_id);
        assertEquals(901, second.user.id);
        // User 901 is missing from the lives answer, so its living_id ends up as an empty string,
        // not null.
        assertEquals("", second.living_id);
        // The uids are sent in list order, 902 then 901, which matches the newest-id-first order
        // of the search. The query itself is used as the failure message.
        assertTrue(livingQueries.get(0), livingQueries.get(0).contains("uids=902,901"));
        assertTrue(calls.toString(), calls.contains("refreshList"));
    }

    @Test
    public void noMatchShowsTheEmptyState() throws Exception {
        FollowListPresenter presenter = new FollowListPresenter();
        presenter.bind(view(), items);

        presenter.loadFirstPage("zed");
        await(() -> calls.contains("hideLoadingView"));

        assertTrue(items.isEmpty());
        assertTrue(calls.toString(), calls.contains("showEmpty"));
        // With no match, the living endpoint is never called.
        assertTrue(livingQueries.isEmpty());
    }

    private static UserFollowingOrFanModel following(int id, String nick) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = nick;
        UserFollowingOrFanModel model = new UserFollowingOrFanModel();
        model.user = user;
        return model;
    }

    private FollowView view() {
        return new FollowView() {
            @Override
            public void refreshList() {
                calls.add("refreshList");
            }

            @Override
            public void setLoadMoreEnabled(boolean bEnable) {
                calls.add("loadMore " + bEnable);
            }

            @Override
            public void showLoading() {
                calls.add("showLoading");
            }

            @Override
            public void showEmpty() {
                calls.add("showEmpty");
            }

            @Override
            public void showLoadingView() {
                calls.add("showLoadingView");
            }

            @Override
            public void hideLoadingView() {
                calls.add("hideLoadingView");
            }
        };
    }

    /**
     * Polls for up to 10 seconds, idling the main looper on each pass so that results posted to
     * the main thread run. It returns quietly on timeout, which leaves the following assertions to
     * report the failure.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
