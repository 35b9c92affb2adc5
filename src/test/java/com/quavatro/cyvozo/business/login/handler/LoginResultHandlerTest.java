/*
 * Runs LoginResultHandler on a plain Activity against a local HttpServer that answers
 * /api/user/info with the current answer field, with UrlHostResolver.HOST_PROPERTY pointing the
 * app at it. signedIn builds a fresh screen and model, calls handle, waits until the server's
 * answered counter moves, then idles the main looper until the screen finishes or 50 rounds pass.
 * The Rx hooks and the UserManager login state are reset before and after each test because both
 * are process-wide.
 */
package com.quavatro.cyvozo.business.login.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.cyvozo.business.login.ui.PhoneInfoEditActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * After a sign-in the account's profile (user/info) decides the next screen: a new account or an
 * incomplete profile fills it in on PhoneInfoEditActivity, a complete one goes to the main screen;
 * the sign-in screen then closes. A failed profile request keeps the sign-in screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginResultHandlerTest {
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String answer;
    /**
     * Counts handled requests; it is incremented on the server thread after the reply is sent and
     * polled by the test thread.
     */
    private volatile int answered;

    @Before
    public void setUp() throws Exception {
        resetRx();
        UserManager.getInstance().logout();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // host property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/info", exchange -> {
            // The answer is read per request, so a test can set it before each signedIn call.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered++;
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        resetRx();
        UserManager.getInstance().logout();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void completeProfileGoesToMainAndNewAccountToProfileEditing() throws Exception {
        answer = "{\"dm_error\":0,\"user\":{\"id\":31,\"nick\":\"Ann\",\"portrait\":\"http://img/a.png\"}}";
        // The model's uid 31 matches the user id in the answer.
        Activity screen = signedIn(false);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_login", false));
        assertTrue(screen.isFinishing());
        assertEquals("Ann", UserManager.getInstance().getUser().nick);

        // The answer is reused, yet first_login set to true still sends the user to profile
        // editing.
        screen = signedIn(true);
        assertEquals(PhoneInfoEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedProfileRequestKeepsTheSignInScreen() throws Exception {
        answer = "{\"dm_error\":500,\"error_msg\":\"busy\"}";
        Activity screen = signedIn(false);
        // An error answer starts no screen, leaves the sign-in screen open and stores no user.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertNull(UserManager.getInstance().getUser());
    }

    private Activity signedIn(boolean firstLogin) throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResultModel model = new LoginResultModel();
        model.uid = 31;
        model.first_login = firstLogin;
        // The counter value is taken before handle, so the wait below detects this call's request
        // rather than an earlier one.
        int before = answered;
        new LoginResultHandler(screen, model).handle();
        // If no request arrives within 10 seconds, the loop ends and the assertions after it
        // decide the test.
        long end = System.currentTimeMillis() + 10_000;
        while (answered == before && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Let the parsed answer reach the main thread.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            // The loop stops early once the screen finishes; on failure paths it runs all 50
            // rounds, because the screen never finishes.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return screen;
    }

    /**
     * Clears RxJava hooks, RxAndroid plugins and the cached AndroidSchedulers, so no scheduler
     * override from another test leaks in.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
