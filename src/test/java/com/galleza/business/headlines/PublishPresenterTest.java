/*
 * Serves one JSON answer on every path from a loopback HttpServer and points the app host property
 * at it. It calls PublishPresenter.loadHeadLines with a view that only records showHeadLine. The
 * test pumps the main looper until a config arrives or 10 seconds pass, then releases the
 * presenter. It checks that /api/headlines/enter was requested and that gold, the first default
 * content and the first price match the answer.
 */
package com.galleza.business.headlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galleza.business.headlines.bean.HeadLineResultModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The headline screen's config is read from the server answer and handed to the view. */
@RunWith(RobolectricTestRunner.class)
public class PublishPresenterTest {
    /**
     * Created in the test and stopped in tearDown if it was created.
     */
    private HttpServer server;

    /**
     * Clears the host property and stops the server so later tests do not send requests to a
     * closed port.
     */
    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void loadHeadLinesShowsServerConfig() throws Exception {
        // The server's handler threads add paths while the test thread reads them, so the list has
        // to be safe for concurrent use.
        List<String> paths = new CopyOnWriteArrayList<>(); // with any that an earlier test's app still sends here
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so every endpoint gets this same body; only the
        // recorded paths show which ones were called.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = ("{\"dm_error\":0,\"error_msg\":\"\",\"data\":{\"gold\":120,"
                    + "\"default_content\":[\"Hello room\"],\"config\":[{\"type\":1,\"price\":100}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        // Robolectric runs main-looper tasks on the test thread during idleMainLooper, so a plain
        // list is read and written on one thread when delivery goes through the main looper.
        List<HeadLineResultModel.HeadLineModel> shown = new ArrayList<>();
        // Every view method except showHeadLine does nothing, so only delivered configs are
        // observed.
        PublishPresenter presenter = new PublishPresenter(new PublishContract.View() {
            @Override public void hideLoading() { }
            @Override public void showPoint(int point) { }
            @Override public void showHeadLine(HeadLineResultModel.HeadLineModel configModel) { shown.add(configModel); }
            @Override public void showLoading() { }
            @Override public void showLuckyPoint(int point) { }
            @Override public void onPublishBlocked() { }
        });
        presenter.loadHeadLines();
        long end = System.currentTimeMillis() + 10_000;
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Released before the assertions, so release runs even when one of them fails.
        presenter.release();

        // Passing the path list as the message shows what was requested if the enter call is
        // missing.
        assertTrue(paths.toString(), paths.contains("/api/headlines/enter"));
        // Exactly one delivery is expected from a single loadHeadLines call.
        assertEquals(1, shown.size());
        assertEquals(120, shown.get(0).getGold());
        assertEquals("Hello room", shown.get(0).getDefault_content().get(0));
        assertEquals(100, shown.get(0).getConfig().get(0).getPrice());
    }
}
