/*
 * Runs BackgroundRepository's fetch against a local HttpServer whose bg_list answer has dm_error 0
 * and no data at all. The test subscribes, pumps the main looper in 10 ms steps for up to ten
 * seconds until a value or an error arrives, and expects the first result to be an empty list. Rx
 * plugins are reset before and after, so scheduler hooks set by other tests neither leak in nor
 * out.
 */
package com.quavatro.cyvozo.business.audio.background.repo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room backgrounds of api/live/bg_list, as the background picker loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRepositoryTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/live/bg_list", exchange -> {
            byte[] body = "{\"dm_error\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void anAnswerWithoutBackgroundsLoadsAsAnEmptyList() throws Exception {
        // Both onNext and onError add to this list, so an error also ends the wait and then fails
        // the equality check instead of timing out; the copy-on-write list tolerates adds from
        // another thread.
        List<Object> results = new CopyOnWriteArrayList<>();

        BackgroundRepository.INSTANCE.fetchBackgrounds("2001", 0, 20).subscribe(results::add, results::add);
        // Each round idles the main looper, which runs callbacks posted to it, then sleeps 10 ms;
        // the 10_000 ms bound allows about a thousand rounds, after which get(0) throws on an
        // empty list.
        long end = System.currentTimeMillis() + 10_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Collections.emptyList() equals any empty List, so the check does not depend on which
        // list type the repository builds.
        assertEquals(Collections.emptyList(), results.get(0));
    }
}
