/*
 * Checks RoomUserInfoViewModel's block state against a JDK HttpServer on a free local port. The
 * server's black and delblack handlers reply with whatever JSON the test last stored in two atomic
 * references. setUp resets the Rx hooks and points UrlHostResolver's host property at the server;
 * tearDown undoes both. Each call is followed by awaitRequests, which waits for the recorded path
 * count and then pumps the main looper so the LiveData holds the answer before it is asserted.
 */
package com.quavatro.cyvozo.business.room.ui.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

/** The user card's block state follows the server's answers to block and unblock (a local server). */
@RunWith(RobolectricTestRunner.class)
public class RoomUserInfoViewModelTest {
    private HttpServer server;
    /**
     * Paths in arrival order, written on the server's threads and read on the test thread, hence a
     * copy-on-write list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Both answers start as success (dm_error 0); a test swaps in an error body before the call it
     * wants refused.
     */
    private final AtomicReference<String> blackAnswer = new AtomicReference<>("{\"dm_error\":0}");
    private final AtomicReference<String> delblackAnswer = new AtomicReference<>("{\"dm_error\":0}");

    @Before
    public void setUp() throws Exception {
        resetRx();
        // Port 0 lets the system pick a free port, read back below through getAddress for the host
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/black", exchange -> answer(exchange, blackAnswer.get()));
        server.createContext("/api/user/delblack", exchange -> answer(exchange, delblackAnswer.get()));
        server.start();
        // Points the app's base host at the local server; cleared in tearDown so it does not carry
        // over to other tests.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
        resetRx();
    }

    /**
     * Clears RxJava and RxAndroid hooks and the cached main-thread scheduler, so overrides left by
     * another test do not change scheduling here.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    private void answer(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        // Recorded before replying, so a counted request may still have its answer in flight;
        // awaitRequests therefore pumps the looper afterwards.
        paths.add(exchange.getRequestURI().getPath());
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // Always a 200 reply; success or refusal is told only by dm_error inside the JSON.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Polls every 20 ms, up to 10 s, until count paths are recorded. It then idles the main looper
     * 25 times with 20 ms sleeps (about half a second) so the result posted from the network
     * thread is delivered. On timeout it returns without failing, and the next assertion reports
     * it.
     */
    private void awaitRequests(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (paths.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // let the answer reach the main thread
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void blockStateChangesOnlyWhenTheServerAgrees() throws Exception {
        RoomUserInfoViewModel model = new RoomUserInfoViewModel();
        LiveData<Boolean> blocked = model.getBlockStateLiveData();

        blackAnswer.set("{\"dm_error\":1,\"error_msg\":\"refused\"}");
        model.blockUser(42);
        awaitRequests(1);
        // A refused block (dm_error 1) leaves the LiveData unset rather than false.
        assertNull(blocked.getValue());

        blackAnswer.set("{\"dm_error\":0}");
        model.blockUser(42);
        awaitRequests(2);
        assertEquals(Boolean.TRUE, blocked.getValue());

        delblackAnswer.set("{\"dm_error\":500}");
        model.unblockUser(42);
        awaitRequests(3);
        // A failed unblock (dm_error 500) keeps the earlier true.
        assertEquals(Boolean.TRUE, blocked.getValue());

        delblackAnswer.set("{\"dm_error\":0}");
        model.unblockUser(42);
        awaitRequests(4);
        assertEquals(Boolean.FALSE, blocked.getValue());
        // Index 3 is the fourth request, the accepted unblock; the whole path list is the failure
        // message.
        assertTrue(paths.toString(), paths.get(3).endsWith("/api/user/delblack"));

        // No uid: no request.
        model.blockUser(null);
        // 100 ms gives a stray request time to reach the server before the count is checked to
        // still be 4.
        Thread.sleep(100);
        assertEquals(4, paths.size());
    }
}
