/*
 * Runs UserRelationshipPresenter against a local HttpServer serving the fans, followings and
 * mutual endpoints. It records each request's path and raw query, and the View2 calls the
 * presenter makes. A path with no entry in answers replies with dm_error 500, so a test that sets
 * no answer sees every page fail. setData arguments go to firstPages and showRelationship
 * arguments go to morePages.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The "fans / following / friends" lists of the profile: the tab picks the endpoint, the page
 * window goes out as start / count, the parsed users reach the view; a failed first page reaches
 * the view as no data, a failed later page is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRelationshipPresenterTest {
    private HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Holds path, "?" and raw query in arrival order, so requests.get(1) is the second page's
     * request.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Typed Object so that a null setData argument can be stored as the NO_DATA marker.
     */
    private final List<Object> firstPages = new CopyOnWriteArrayList<>();
    private final List<UserRelationshipEntity> morePages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetRx();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] {"/api/user/relation/fans", "/api/user/relation/followings",
                "/api/user/relation/mutual"}) {
            server.createContext(path, exchange -> {
                requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
                // The status is 200 even with the error body; only dm_error signals failure.
                byte[] body = answers.getOrDefault(path, "{\"dm_error\":500}").getBytes(StandardCharsets.UTF_8);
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
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void fansTabAsksTheFansListAndShowsItsUsers() throws Exception {
        answers.put("/api/user/relation/fans", "{\"dm_error\":0,\"start\":0,\"total\":2,\"users\":["
                + "{\"relation\":\"befollow\",\"user\":{\"id\":11,\"nick\":\"Ann\"}},"
                + "{\"relation\":\"mutual\",\"user\":{\"id\":12,\"nick\":\"Bo\"}}]}");
        UserRelationshipPresenter presenter = new UserRelationshipPresenter(view());

        // "fans_type" selects the fans endpoint. The assertions show the request carries id=42,
        // start=0 and count=30.
        presenter.loadFirstPage(42, "fans_type", 0, 30, 42);
        await(() -> !firstPages.isEmpty());

        UserRelationshipEntity page = (UserRelationshipEntity) firstPages.get(0);
        assertEquals(2, page.total);
        assertEquals(11, page.users.get(0).user.id);
        assertEquals("Bo", page.users.get(1).user.nick);
        assertEquals("mutual", page.users.get(1).relation);
        String query = requests.get(0);
        assertTrue(query, query.startsWith("/api/user/relation/fans?"));
        // contains checks leave the order of the query parameters open.
        assertTrue(query, query.contains("id=42") && query.contains("start=0") && query.contains("count=30"));
    }

    @Test
    public void failedFirstPageShowsNoDataAndAFailedNextPageIsDropped() throws Exception {
        UserRelationshipPresenter presenter = new UserRelationshipPresenter(view());

        // No answers are set, so this request and the next one both get dm_error 500.
        presenter.loadFirstPage(42, "follow_type", 0, 30, 42);
        await(() -> !firstPages.isEmpty());
        // "follow_type" selects the followings endpoint. Start 30 is the first page's start 0 plus
        // its count 30.
        presenter.loadNextPage(42, "follow_type", 30, 30, 42);
        await(() -> requests.size() == 2);
        // A dropped page makes no call at all, so this gives any late showRelationship time to be
        // posted and run before morePages is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, firstPages.size());
        assertSame(NO_DATA, firstPages.get(0));
        assertTrue(morePages.isEmpty());
        assertTrue(requests.get(1), requests.get(1).startsWith("/api/user/relation/followings?")
                && requests.get(1).contains("start=30"));
    }

    /**
     * A marker compared by identity with assertSame, so only a null setData argument matches it.
     */
    private static final Object NO_DATA = new Object();

    private UserRelationshipContract.View2 view() {
        return new UserRelationshipContract.View2() {
            @Override
            public void setData(UserRelationshipEntity entity) {
                firstPages.add(entity == null ? NO_DATA : entity);
            }

            @Override
            public void showRelationship(UserRelationshipEntity entity) {
                morePages.add(entity);
            }
        };
    }

    /**
     * Returns quietly on timeout and, unlike await in the other tests, ends with no extra idle.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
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
