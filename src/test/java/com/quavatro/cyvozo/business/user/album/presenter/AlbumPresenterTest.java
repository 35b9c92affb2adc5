/*
 * Feeds AlbumPresenter an album reply whose pics array holds a single null entry and checks that
 * nothing crashes. Errors are caught by swapping the test thread's uncaught-exception handler for
 * one that records them, and tearDown puts the original back. The test waits for the server to
 * record the request, then idles the main looper over several rounds so the reply is handled.
 */
package com.quavatro.cyvozo.business.user.album.presenter;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.business.user.album.callback.EmptyAlbumListener;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loading a user's album from the server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPresenterTest {
    private HttpServer server;
    /**
     * The test thread and its handler are captured at construction so that tearDown can restore
     * the handler.
     */
    private final Thread main = Thread.currentThread();
    private final Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();

    @After
    public void tearDown() {
        main.setUncaughtExceptionHandler(handler);
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) server.stop(0);
    }

    @Test
    public void anAlbumAnswerWithAnEmptyPhotoEntryDoesNotCrashTheApp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> served = new CopyOnWriteArrayList<>();
        server.createContext("/api/user/profile/get_pics", exchange -> {
            byte[] body = "{\"dm_error\":0,\"pics\":[null]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The path is recorded after the reply is written, so a nonempty list means the answer
            // has gone out.
            served.add(exchange.getRequestURI().getPath());
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Errors that reach this thread's uncaught-exception handler are recorded instead of
        // ending the run, so they can be asserted.
        main.setUncaughtExceptionHandler((thread, error) -> crashes.add(error));

        // The handler answers any request to the path, so user id 7 only has to reach it.
        new AlbumPresenter(new EmptyAlbumListener()).loadAlbum(7, false);
        // Up to 100 waits of 20 ms, 2 s in all, for the server to record the request.
        for (int i = 0; i < 100 && served.isEmpty(); i++) Thread.sleep(20);
        // Twenty more rounds of 20 ms, each idling the main looper, give the reply time to arrive
        // and its callbacks time to run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // One loadAlbum call must produce exactly one request.
        assertEquals(1, served.size());
        assertEquals(List.of(), crashes);
    }
}
