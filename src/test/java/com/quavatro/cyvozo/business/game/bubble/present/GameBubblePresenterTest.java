/*
 * Runs GameBubblePresenter against a loopback server with three contexts: the enter path answers
 * with whatever enterAnswer holds, the info path reports 12 hammers, and every other path gets a
 * plain success. Each handler records its path after replying, and await polls that record while
 * idling the main looper. RecordingProvider collects every setBubbleShown value, so each test can
 * check the show decision, which paths were requested and the resulting hammer count.
 */
package com.quavatro.cyvozo.business.game.bubble.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.quavatro.cyvozo.business.game.bubble.container.BubbleContainerProvider;
import com.quavatro.cyvozo.business.game.bubble.ui.GameBubbleContainer;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

/**
 * The bubble game's entry in a room shows only when the server lets the user enter; then the
 * user's hammer count is fetched. A refused entry hides it and fetches nothing more (local server).
 */
@RunWith(RobolectricTestRunner.class)
public class GameBubblePresenterTest {

    private HttpServer server;
    /**
     * Server threads append to these lists while the test thread reads them, hence the
     * copy-on-write lists.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread before canShow and read by a server thread inside the handler, so
     * it is volatile.
     */
    private volatile String enterAnswer;
    private final List<Boolean> shown = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetRx();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/bubble/enter", exchange -> answer(exchange, enterAnswer));
        server.createContext("/api/bubble/info", exchange -> answer(exchange, "{\"dm_error\":0,\"hammers\":12}"));
        // HttpServer routes each request to the longest matching context prefix, so "/" catches
        // only paths other than the two above.
        server.createContext("/", exchange -> answer(exchange, "{\"dm_error\":0}"));
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
        resetRx();
    }

    @Test
    public void allowedEntryShowsTheGameAndFetchesHammers() throws Exception {
        enterAnswer = "{\"dm_error\":0}";
        GameBubblePresenter presenter = new GameBubblePresenter(new RecordingProvider(), "bill-1");

        presenter.canShow();
        // After an allowed entry the info request is the last one expected, so waiting for it
        // covers both requests.
        await("/api/bubble/info");

        assertEquals(List.of(true), shown);
        assertEquals(12, presenter.getHammer());
    }

    @Test
    public void refusedEntryHidesTheGame() throws Exception {
        enterAnswer = "{\"dm_error\":1,\"error_msg\":\"closed\"}";
        GameBubblePresenter presenter = new GameBubblePresenter(new RecordingProvider(), "bill-1");

        presenter.canShow();
        // After a refused entry only the enter request is expected. await's extra idle rounds give
        // any follow-up info request time to be logged, so the check below is meaningful.
        await("/api/bubble/enter");

        assertEquals(List.of(false), shown);
        assertFalse(paths.contains("/api/bubble/info"));
        assertEquals(0, presenter.getHammer());
    }

    private void await(String path) throws InterruptedException {
        // Caps the wait at 10 seconds; the loop ends as soon as the path has been logged.
        long deadline = System.currentTimeMillis() + 10000;
        while (!paths.contains(path) && System.currentTimeMillis() < deadline) {
            // answers that lead to further requests arrive on the main thread
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // let the answer reach the main thread
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        // Added after close, so a logged path means the reply bytes have already been sent.
        paths.add(exchange.getRequestURI().getPath());
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    private class RecordingProvider implements BubbleContainerProvider {
        @Override
        public GameBubbleContainer getContainer() {
            // No container is supplied; the tests observe only setBubbleShown.
            return null;
        }

        @Override
        public void setBubbleShown(boolean isShown) {
            shown.add(isShown);
        }

        /**
         * Hidden calls are ignored, so the shown list holds only setBubbleShown values.
         */
        @Override
        public void setBubbleHidden(boolean isHidden) {
        }
    }
}
