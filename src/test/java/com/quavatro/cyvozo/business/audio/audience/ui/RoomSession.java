package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.conn.ConnComponent;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.start.BoundServices;
import com.quavatro.cyvozo.utils.OkHttpUtil;
import com.wellara.conn.ConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;
import server.State;

/**
 * A room job's setting for a test: the stand-in server in this JVM on free ports, a seeded user logged in with its
 * long connection, and the rooms entered as the app enters them (DMGT by id, then the room screen it starts).
 */
final class RoomSession {
    final Server server;
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    RoomSession(long uid) throws Exception {
        server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("wellara.conn.address", "127.0.0.1:" + server.connPort);
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        BoundServices.install(app);
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(user);
        login.phone = user.phone;
        UserManager.getInstance().setLoginResult(login);
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), app);
        HttpAppModule http = new HttpAppModule();
        http.init(app);
        http.onLogin();
        ConnComponent connection = new ConnComponent();
        connection.initServices(app);
        connection.start();
    }

    /** Enters a room by its id as the app does, and opens the room screen that it starts. */
    AudioRoomActivity enter(String liveId) throws Exception {
        DMGT.enterRoomById(app, liveId, FromRegistry.INSTANCE.getSearchRoom());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return open(AudioRoomActivity.class);
    }

    /** Opens the activity that the app started last. */
    <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    void close() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        RoomMessageSender.releaseRoom();
        ConnectionManager.getInstance().stopUa();
        Server.stop();
        System.clearProperty("wellara.conn.address");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
