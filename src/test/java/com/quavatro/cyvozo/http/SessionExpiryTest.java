/*
 * Drives the app's shared OkHttp client against a local server whose JSON body the test sets
 * before each call, to check how a session-expiry answer is handled. setUp opens a real activity,
 * registers it with ActivityTracker and initialises AlertDialogManager. Each call runs
 * synchronously and then idles the main looper, so work posted there, such as showing the alert,
 * has already run when the asserts look for it. tearDown clears the static state that init and the
 * alert left behind, so the next test starts fresh.
 */
package com.quavatro.cyvozo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.alert.AlertDialogManager;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.utils.OkHttpUtil;
import com.sun.net.httpserver.HttpServer;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.listener.NewMessageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;
import rx.plugins.RxJavaHooks;

/**
 * A server answer with dm_error 604 (session expired) on the app's HTTP client: a count-down alert on the current
 * screen, and once it is closed the user is signed out and the login screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
    private HttpServer server;
    private Activity activity;
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it before
     * each call.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/x", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.INSTANCE.register(activity);
        AlertDialogManager.INSTANCE.init(); // as the launcher does
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        ActivityTracker.INSTANCE.unregister(activity);
        AlertDialogManager.INSTANCE.setDialogRef(null);
        // The static handler field and the listener singleton held by ConnectionManager are reset
        // through reflection. This way a later test's init starts without this test's handler and
        // listener.
        Field handler = AlertDialogManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        Field warn = Class.forName("com.quavatro.cyvozo.alert.AlertDialogManager$WarnMessageListener").getDeclaredField("INSTANCE");
        warn.setAccessible(true);
        ConnectionManager.getInstance().removeMessageListener((NewMessageListener) warn.get(null));
        RxJavaHooks.reset();
    }

    private void call() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/api/x").build();
        try (Response response = OkHttpUtil.INSTANCE.getHttpClient().newCall(request).execute()) {
            // Reading the whole body consumes the answer before try-with-resources closes the
            // response.
            response.body().string();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiredSessionAlertsThenOpensLogin() throws Exception {
        answer = "{\"dm_error\":604,\"error_msg\":\"expired\"}";
        call();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != null && alert.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity()); // nothing before the alert is closed

        // The login screen is expected only after this dismiss and the idle that runs the work it
        // posts.
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void otherAnswersRaiseNoAlert() throws Exception {
        answer = "{\"dm_error\":0}";
        call();
        // 603 is a different error code from 604, so it must raise no alert either.
        answer = "{\"dm_error\":603}";
        call();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
