/*
 * Checks that AccoManager.sendAccoOperation(42) posts a JSON body with optype 1 and track_ids [42]
 * to the upload_music path. A local HttpServer records each request body it receives in a queue
 * and answers with dm_error 0. The host property sends the manager's requests to that server. The
 * test then waits on the queue for the body and parses it.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The operation on a track is posted to the server (here one on this machine) with that track. */
@RunWith(RobolectricTestRunner.class)
public class AccoManagerTest {
    /**
     * Created and started by the test and stopped in tearDown; still null if the test failed
     * before creating it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // System properties are global to the JVM, so this one is cleared to keep later tests from
        // reaching a stopped server.
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anOperationOnATrackSendsThatTrackToTheServer() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which is read back below to build the host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/live/upload_music", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the request body, and that ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            bodies.add(read.toString("UTF-8"));
            byte[] body = "{\"dm_error\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        AccoManager.getInstance().sendAccoOperation(42).subscribe(o -> { }, Throwable::printStackTrace);

        // The request runs asynchronously, so the test waits here; poll returns null if no body
        // arrives within 10 seconds, and assertNotNull then fails.
        String sent = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        JSONObject json = new JSONObject(sent);
        assertEquals(1, json.getInt("optype"));
        assertEquals("[42]", json.getJSONArray("track_ids").toString());
    }
}
