/*
 * Calls LinkMonitor.checkLink against a local server that answers /user/account/userclick with a
 * JSON body the test sets, and counts the success and fail callbacks. The io scheduler is swapped
 * for a trampoline so the request runs on the test thread. Idling the main looper afterwards runs
 * anything posted there, so each check has finished before the asserts. One test expects a kept
 * link to start MainActivity with its extra; the other expects three failures and no started
 * screen.
 */
package com.quavatro.cyvozo.linkmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The link the server kept for this user's click (userclick): a link is opened on the screen it names; no link, an
 * error answer or no server at all end in the fail callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkMonitorTest {
    private HttpServer server;
    private volatile String answer;
    private Activity activity;
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Without this the request would run on a background io thread, and check() could return
        // before any callback has run.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/account/userclick", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        // Resetting the plugins puts the real io scheduler back for the tests that follow.
        RxJavaPlugins.reset();
    }

    private void check() {
        // Each callback counts its call and returns true.
        LinkMonitor.INSTANCE.checkLink(activity, () -> successes.incrementAndGet() > 0, () -> failures.incrementAndGet() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keptLinkOpensItsScreen() {
        answer = "{\"dm_error\":0,\"user_click\":\"blive://pname=hallnew\"}";
        check();
        assertEquals(1, successes.get());
        assertEquals(0, failures.get());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(8, main.getIntExtra("push_to_hall", -1));
    }

    @Test
    public void noLinkErrorOrNoServerFail() {
        answer = "{\"dm_error\":0}";
        check();
        answer = "{\"dm_error\":500,\"error_msg\":\"busy\"}";
        check();
        // With the server stopped, the third request cannot connect, and that failure must also
        // end in the fail callback rather than an exception.
        server.stop(0);
        check();
        assertEquals(3, failures.get());
        assertEquals(0, successes.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
