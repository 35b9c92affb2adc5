/*
 * Tests RevenuePrepareDialog against a local HttpServer whose hall_revenue handler blocks on a
 * latch, so the dialog's request stays in flight for as long as a test needs. One test recreates
 * the host activity mid-load and expects the dialog to come back showing. The other stops the
 * activity, releases the answer while it is stopped, and on return expects exactly one
 * InKeWebActivity start. The UrlHostResolver system property points the app's requests at the
 * local server and is cleared after each test.
 */
package com.quavatro.cyvozo.business.user.account.ui.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** The hall center's loading dialog: its answer is held back until the test lets it go. */
@RunWith(RobolectricTestRunner.class)
public class RevenuePrepareDialogTest {
    /**
     * It has a count of one: once countDown opens it, every waiting or later handler call goes
     * through.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the host property is
        // set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/guild/hall_revenue", exchange -> {
            try {
                answer.await(); // the answer is still on its way
            } catch (InterruptedException ignored) {
            }
            byte[] body = "{\"dm_error\":0,\"data\":{\"hall_revenue\":1}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // App requests resolved through UrlHostResolver go to this host while the property is set.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Opening the latch first frees any handler thread still blocked because a test never
        // released it.
        answer.countDown();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void loadingDialogIsShownAgainAfterScreenIsRebuilt() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Show is reached through the Kotlin companion object; the idle lets the fragment
        // transaction commit.
        RevenuePrepareDialog.Companion.show(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, so the dialog has to be restored
        // from the fragment manager's saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is expected to be the only fragment, hence index 0.
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof RevenuePrepareDialog && dialog.getDialog().isShowing());
    }

    @Test
    public void hallCenterOpensOnceWhenTheUserLeavesAndReturnsWhileItLoads() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RevenuePrepareDialog.Companion.show(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping before the answer is released means the result arrives while the activity is
        // not started.
        controller.pause().stop(); // the user leaves while it loads
        answer.countDown();
        // The reply comes on a network thread at an unknown moment, so the main looper is idled
        // every 10 ms for a full second, with no early exit, to let the result be handled in the
        // stopped state.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // restart then resume brings the activity back to the foreground, where the held result is
        // expected to act.
        controller.restart().resume(); // and comes back
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InKeWebActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // A second, null lookup proves the web screen was started once, not once on arrival and
        // again on return.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
