/*
 * setUp and tearDown both call reset, which resets the RxJava and RxAndroid hooks and schedulers
 * and clears RoomManager's from and fromUid, so each test starts clear of another's values. setUp
 * also points UrlHostResolver at a local server. The first test sends an audiolive LiveModel
 * through DMGT.gotoRoom and takes the started intent from the application's shadow. It then runs
 * AudioRoomActivity with that intent and checks which entry position and source reached
 * RoomManager. The second builds the screen's own intent without a room and expects the activity
 * to be finishing right after creation.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

/**
 * Entering an audio room: DMGT builds the room screen's intent from the room model, and the
 * screen opens with that room. (Only created, started and resumed: laying it out fails, see the
 * report — audio_activity_room.xml puts the DrawerLayout in a wrap_content LinearLayout.)
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoomActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        // Requests the screen makes go to a local server that answers every path with success.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every request path as a prefix, so one handler answers them all.
        server.createContext("/", exchange -> {
            byte[] body = "{\"dm_error\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is known only after start, so the host property is set last.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
        reset();
    }

    private static void reset() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
        // Clears the two fields the first test asserts, so a value an earlier run left cannot
        // satisfy them.
        RoomManager.ins().from = null;
        RoomManager.ins().fromUid = 0;
    }

    @Test
    public void roomFromDmgtOpensTheAudioRoomScreen() {
        Application app = RuntimeEnvironment.getApplication();
        LiveModel live = new LiveModel();
        live.id = "3001";
        live.live_type = "audiolive";
        live.name = "Night talk";

        // The 2 passed here is the entry position expected later in fromUid.
        DMGT.gotoRoom(app, live, FromRegistry.INSTANCE.getFloatingView(), 2, null);

        // Taken from the application because gotoRoom started the screen with the application
        // context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AudioRoomActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioRoomActivity> controller = Robolectric.buildActivity(AudioRoomActivity.class, intent).create().start().resume();
        // Runs the work that create, start and resume posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        AudioRoomActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // The entry position travels in the room model's fromUid, through the parcel.
        assertEquals(2, RoomManager.ins().fromUid);
        assertEquals(FromRegistry.INSTANCE.getFloatingView(), RoomManager.ins().from);
        // Destroys the screen, then releases the club state so it does not carry into the next
        // test.
        controller.destroy();
        ClubManager.getInstance().release();
    }

    @Test
    public void intentWithoutRoomClosesTheScreen() {
        Intent intent = AudioRoomActivity.createIntent(RuntimeEnvironment.getApplication());
        ActivityController<AudioRoomActivity> controller = Robolectric.buildActivity(AudioRoomActivity.class, intent).create();
        // Only create has run, so the screen ends itself from within onCreate.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
