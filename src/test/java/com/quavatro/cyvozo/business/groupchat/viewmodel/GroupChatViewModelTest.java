/*
 * Covers two GroupChatViewModel behaviours against a JDK HttpServer. fetchUserPermission posts the
 * own uid as to_id and sets getNoJoin to true only when the server answers position 0 and the call
 * asked for the check. release must not pass a failing keep-alive to RxJava's global error
 * handler. The answered position is a volatile field the test sets before each call and the
 * server's handler thread reads.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * On the group chat screen the own role is asked of the server: position 0 means the user is not
 * a member (the screen then offers to join); a member, or a check that is not asked for, leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatViewModelTest {
    private HttpServer server;
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile int position;
    /**
     * Request bodies in arrival order; its size shows how many permission requests went out.
     */
    private final List<JsonObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request body and answers with whatever position is current.
        server.createContext("/api/user/group_chat_permission", exchange -> {
            asked.add(new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject());
            byte[] answer = ("{\"dm_error\":0,\"data\":{\"position\":" + position + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // All of the app's requests go to this server until tearDown clears the property.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        RxJavaPlugins.reset();
    }

    @Test
    public void nonMemberIsToldToJoinOnlyWhenTheCheckIsAsked() throws Exception {
        GroupChatViewModel member = new GroupChatViewModel();
        position = 1;
        // A member (position 1) with the check asked: getNoJoin must stay null.
        member.fetchUserPermission(true);
        waitFor(() -> asked.size() == 1);
        // A value that should stay null gives nothing to wait on, so the looper is idled for about
        // 200 ms first.
        idleAWhile();
        assertNull(member.getNoJoin().getValue());
        // to_id is the own user id, so the role asked about is the user's own.
        assertEquals(UserManager.ins().userId(), asked.get(0).get("to_id").getAsInt());

        GroupChatViewModel stranger = new GroupChatViewModel();
        position = 0;
        // Position 0 without the check asked: the request still goes out, yet getNoJoin stays
        // null.
        stranger.fetchUserPermission(false);
        waitFor(() -> asked.size() == 2);
        idleAWhile();
        assertNull(stranger.getNoJoin().getValue());

        // The same model, now with the check asked, sets getNoJoin to true.
        stranger.fetchUserPermission(true);
        waitFor(() -> Boolean.TRUE.equals(stranger.getNoJoin().getValue()));
    }

    @Test
    public void failedKeepAliveOnLeavingIsOnlyLogged() {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Errors that reach RxJava's global handler, such as those with no onError handler, are
        // collected here instead of being thrown.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        // The keep-alive answers 502 with no body (length -1).
        server.createContext("/api/user/group_chat_keepalive", exchange -> {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        new GroupChatViewModel().release();
        // No error may have reached the global handler.
        assertEquals(List.of(), uncaught);
    }

    private static void idleAWhile() throws InterruptedException {
        // Twenty rounds of 10 ms, about 200 ms in all.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper so posted LiveData values land.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
