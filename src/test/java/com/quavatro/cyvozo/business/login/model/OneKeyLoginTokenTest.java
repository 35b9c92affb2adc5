/*
 * Calls PhoneLoginCtrl.verifyLogin with a carrier token and checks both ends of the exchange. A
 * local HttpServer at /user/account/shanyan_login records the raw query plus the request body in
 * sent and replies with a fixed account. Meanwhile the test subscribes to the returned observable
 * and polls, idling the main looper, until a LoginResultModel arrives. tearDown clears the host
 * property and the Rx hooks so other tests are unaffected.
 */
package com.quavatro.cyvozo.business.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One-key sign-in: the token the carrier page returned is exchanged at user/account/shanyan_login
 * for the account (uid, session) the app then signs in with.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTokenTest {
    /**
     * Stays null if the test stops before creating it, which is why tearDown checks it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        resetRx();
    }

    @After
    public void tearDown() {
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void tokenIsExchangedForTheAccount() throws Exception {
        final AtomicReference<String> sent = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/account/shanyan_login", exchange -> {
            // Query and body are joined by a space, so the token check passes whether the client
            // sends the token in the URL or in the body.
            sent.set(exchange.getRequestURI().getRawQuery() + " " + read(exchange.getRequestBody()));
            byte[] answer = "{\"dm_error\":0,\"uid\":4242,\"session\":\"s-1\",\"first_login\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        final AtomicReference<LoginResultModel> result = new AtomicReference<>();
        // The error handler does nothing, so a failed call shows up as a null result after the
        // timeout and is caught by assertNotNull.
        PhoneLoginCtrl.verifyLogin("carrier-token-1").subscribe(result::set, e -> { });
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertNotNull(result.get());
        assertEquals(4242, result.get().uid);
        assertTrue(result.get().first_login);
        // The recorded request serves as the assertion message, showing what was actually sent.
        assertTrue(sent.get(), sent.get().contains("carrier-token-1"));
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or -1, then decodes the bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
