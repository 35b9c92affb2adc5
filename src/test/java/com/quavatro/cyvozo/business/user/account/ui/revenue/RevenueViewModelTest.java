/*
 * Runs RevenueViewModel against a local HttpServer whose hall_revenue handler replies with
 * whatever JSON the answer field holds at that moment. The test swaps the answer before each
 * loadRevenue call and waits for one more LiveData value each time: flag 1 gives TRUE, flag 2
 * gives FALSE, and a dm_error reply gives null. The RxJava and RxAndroid plugins are reset before
 * and after, so scheduler overrides do not leak between tests.
 */
package com.quavatro.cyvozo.business.user.account.ui.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hall revenue entry of the wallet: api/guild/hall_revenue's hall_revenue flag 1 turns it on;
 * a failed request publishes no answer (null).
 */
@RunWith(RobolectricTestRunner.class)
public class RevenueViewModelTest {
    private HttpServer server;
    /**
     * It is written on the test thread and read on the server's handler thread, hence volatile; it
     * must be set before each request.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/guild/hall_revenue", exchange -> {
            // A null answer would throw on the handler thread, so each load in the test is
            // preceded by setting it.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void flagOneShowsTheEntryAndAFailurePublishesNull() throws Exception {
        RevenueViewModel vm = new RevenueViewModel();
        List<Boolean> seen = new CopyOnWriteArrayList<>();
        Observer<Boolean> observer = seen::add;
        // observeForever needs no lifecycle owner, so the observer stays active until it is
        // removed below.
        vm.getRevenueLiveData().observeForever(observer);

        answer = "{\"dm_error\":0,\"data\":{\"hall_revenue\":1}}";
        vm.loadRevenue();
        // Each value is awaited before answer changes, which ties each reply to its own request;
        // changing it early could let a request read the next JSON.
        await(seen, 1);
        answer = "{\"dm_error\":0,\"data\":{\"hall_revenue\":2}}";
        vm.loadRevenue();
        await(seen, 2);
        // A nonzero dm_error, here 601, counts as a failure and must publish null rather than
        // FALSE.
        answer = "{\"dm_error\":601,\"error_msg\":\"no guild\"}";
        vm.loadRevenue();
        await(seen, 3);
        // The forever observer is removed before the asserts so it does not outlive the test.
        vm.getRevenueLiveData().removeObserver(observer);

        assertEquals(Boolean.TRUE, seen.get(0));
        assertEquals(Boolean.FALSE, seen.get(1));
        assertNull(seen.get(2));
    }

    /**
     * Polls for up to 10 s, idling the main looper so that posted LiveData values get delivered.
     * It then asserts the exact size, which also fails if an extra value arrived.
     */
    private static void await(List<Boolean> seen, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (seen.size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(size, seen.size());
    }
}
