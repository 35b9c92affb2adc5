package com.quavatro.cyvozo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.req.EmojiListModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * The emoji list is asked from the server (the host of the cyvozo.api.host setting) with the live
 * id and user id; once a list is held, it is answered from the cache, and a new live id only
 * refreshes it in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiListCacheTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    private static EmojiListModel await(Observable<EmojiListModel> observable) throws InterruptedException {
        AtomicReference<EmojiListModel> result = new AtomicReference<>();
        observable.subscribe(result::set, Throwable::printStackTrace);
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void fetchesOnceThenAnswersFromCache() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/social/expression/list", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "{\"dm_error\":0,\"data\":[{\"id\":7,\"type\":\"gif\",\"name\":\"smile\",\"pic\":\"http://127.0.0.1/s.gif\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        EmojiListCache.getInstance().updateCache(null, "0"); // drops a list that an earlier test left in the cache

        EmojiListModel first = await(EmojiListCache.getInstance().fetchEmojiList("100"));
        assertEquals(1, first.data.size());
        assertEquals("smile", first.data.get(0).name);
        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).contains("liveid=100"));
        assertTrue(queries.get(0), queries.get(0).contains("uid="));

        // same live id: the cached list, no request
        assertSame(first, await(EmojiListCache.getInstance().fetchEmojiList("100")));
        assertEquals(1, queries.size());

        // another live id: the cached list at once, and a refresh for that id
        assertSame(first, await(EmojiListCache.getInstance().fetchEmojiList("200")));
        long deadline = System.currentTimeMillis() + 10000;
        while (queries.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(2, queries.size());
        assertTrue(queries.get(1), queries.get(1).contains("liveid=200"));
    }
}
