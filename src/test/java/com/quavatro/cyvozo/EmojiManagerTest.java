/*
 * A local HttpServer answers the expression list path with 12 gif emojis, and the UrlHostResolver
 * host property points the app's requests at it. setUp also restarts Fresco and hangs an
 * EmojiWallControl, driven by an EmojiManager, in an activity. tearDown undoes each of these,
 * calling onDestroy only when the test has not already done so and cleared manager. The first test
 * sets a room, loads, and polls the main looper until the wall becomes visible. The second checks
 * that onDestroy empties the wall and leaves the EventBus.
 */
package com.quavatro.cyvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.wall.EmojiWallControl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import de.greenrobot.event.EventBus;
import rx.plugins.RxJavaHooks;

/**
 * The room's emoji wall: hidden until the server's emoji list for the room arrives, then shown in pages of 5 x 2;
 * closing the room takes the wall down and lets go of the events.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {
    private HttpServer server;
    private EmojiWallControl wall;
    private EmojiManager manager;

    @Before
    public void setUp() throws Exception {
        // Ids 1 to 12, with a comma before every entry but the first, and an empty picture for
        // each.
        StringBuilder list = new StringBuilder("{\"dm_error\":0,\"data\":[");
        for (int i = 1; i <= 12; i++) {
            list.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"type\":\"gif\",\"name\":\"e").append(i).append("\",\"pic\":\"\"}");
        }
        // The body is built once, and the handler sends the same bytes on every request.
        byte[] body = list.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back for the host property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/social/expression/list", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        // Drops any Fresco left from an earlier test; SoLoader's test mode keeps it from loading
        // native libraries under the JVM.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the wall's cells are drawee views
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wall = new EmojiWallControl(activity);
        activity.setContentView(wall);
        manager = new EmojiManager(wall);
    }

    @After
    public void tearDown() {
        // manager is null when the test already destroyed it, so onDestroy is not called twice.
        if (manager != null) manager.onDestroy(); // also empties the emoji list cache and leaves the EventBus
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
        Fresco.shutDown();
        RxJavaHooks.reset();
    }

    @Test
    public void wallShowsTheRoomsEmojisOnceLoaded() throws Exception {
        assertEquals(View.GONE, wall.getVisibility());
        LiveModel live = new LiveModel();
        live.id = "100";
        manager.setLiveModel(live);
        manager.loadEmojis();

        // The list arrives off the main thread; idling the main looper lets the posted result run,
        // with a 10 second limit before the assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!manager.isVisible() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(manager.isVisible());
        ViewPager pager = wall.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // 12 emojis: 10 + 2
        assertEquals(View.VISIBLE, wall.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void closingTheRoomTakesTheWallDown() {
        // Nothing before this line registers the manager, so the registration comes from its
        // construction in setUp.
        assertTrue(EventBus.getDefault().isRegistered(manager));
        manager.onDestroy();
        assertEquals(0, wall.getChildCount());
        assertFalse(EventBus.getDefault().isRegistered(manager));
        assertFalse(manager.isVisible());
        // Cleared so tearDown skips a second onDestroy.
        manager = null;
    }
}
