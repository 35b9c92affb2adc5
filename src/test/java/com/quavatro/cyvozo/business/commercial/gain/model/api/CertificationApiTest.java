/*
 * Starts a loopback HTTP server that records the body posted to the save path and answers with a
 * zero dm_error, then points UrlHostResolver's host property at it. It then calls
 * requestSaveCertification and pumps the main looper until the subscriber receives a response, and
 * checks the recorded JSON field by field. Rx hooks and scheduler overrides are reset before and
 * after each test, and tearDown clears the host property and stops the server, so no test inherits
 * this one's settings.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Submitting the ID card pictures posts both picture urls, where they came from, and the fixed
 * card type / source / platform to api/cert/taxes-save on the "App" host.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationApiTest {
    /**
     * Created inside the test, so it is still null in tearDown if the test failed before creating
     * it; that is why tearDown checks for null.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // Clears any hooks or scheduler overrides a previous test installed, so the main-thread
        // scheduler falls back to Robolectric's main looper.
        resetRx();
    }

    @After
    public void tearDown() {
        resetRx();
        // Cleared so later tests in the same JVM do not resolve the host to this stopped server.
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void saveSendsBothPicturesAndFixedCardFields() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() when the host property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/cert/taxes-save", exchange -> {
            // The handler runs on the server's own thread, so the body is handed to the test
            // thread through the AtomicReference.
            body.set(read(exchange.getRequestBody()));
            byte[] answer = "{\"dm_error\":0}".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the bytes written next, so the client receives a
            // complete, fixed-length body.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Must be set before requestSaveCertification builds its request, so that the host
        // resolves to this loopback address.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        final AtomicReference<ModelHttpResponse<BaseModel>> result = new AtomicReference<>();
        CertificationApi.requestSaveCertification("https://img/front.jpg", "https://img/back.jpg", 2)
                .subscribe(result::set, e -> { });
        // Waits at most 10 seconds. The response reaches the subscriber through the main looper,
        // which Robolectric runs only when told, so each pass idles it and then sleeps briefly.
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertNotNull(result.get());
        assertTrue(result.get().isSuccess());
        JsonObject sent = new JsonParser().parse(body.get()).getAsJsonObject();
        assertEquals("https://img/front.jpg", sent.get("card_img_url_f").getAsString());
        assertEquals("https://img/back.jpg", sent.get("card_img_url_b").getAsString());
        assertEquals(2, sent.get("img_from").getAsInt());
        assertEquals(1, sent.get("card_type").getAsInt());
        assertEquals(1, sent.get("card_source").getAsInt());
        assertEquals("yinpao", sent.get("card_platform").getAsString());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // With a non-empty buffer, read returns -1 at end of stream and never 0, so the loop stops
        // only once the whole body is copied.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * All three resets are needed because RxJava hooks, RxAndroid plugins and the cached
     * AndroidSchedulers main scheduler each keep their own static state.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
