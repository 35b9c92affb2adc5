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
    private final List<RemoteUser> remotes = new ArrayList<>();

    RoomSession(long uid) throws Exception {
        server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("wellara.conn.address", "127.0.0.1:" + server.connPort);
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        BoundServices.install(app);
        com.quavatro.cyvozo.ComponentCenter.registerLifecycle(app); // as the launcher does once the user has agreed
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(user);
        login.phone = user.phone;
        UserManager.getInstance().setLoginResult(login);
        // the user's profile, as the app keeps it from /api/user/info after a login
        UserManager.getInstance().setUser(new com.google.gson.Gson().fromJson(user.profile, com.quavatro.cyvozo.common.plugin.model.UserModel.class));
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), app);
        HttpAppModule http = new HttpAppModule();
        http.init(app);
        http.onLogin();
        // The room's shared LiveData lives from test to test. A value posted to it as an earlier test ended was dropped
        // with that test's looper; until it is delivered, LiveData takes no other post (the red-packet notice stays).
        for (androidx.lifecycle.LiveData<?> shared : new androidx.lifecycle.LiveData<?>[] {
                com.quavatro.cyvozo.business.audio.club.ClubLiveDataHolder.getInstance().getLiveData(),
                com.quavatro.cyvozo.business.audio.club.ClubLiveDataHolder.getInstance().getRedPacketInfo()}) {
            java.lang.reflect.Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
            java.lang.reflect.Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
            java.lang.reflect.Field post = androidx.lifecycle.LiveData.class.getDeclaredField("mPostValueRunnable");
            notSet.setAccessible(true);
            pending.setAccessible(true);
            post.setAccessible(true);
            if (pending.get(shared) != notSet.get(null)) ((Runnable) post.get(shared)).run();
        }
        ConnComponent connection = new ConnComponent();
        connection.initServices(app);
        connection.start();
    }

    /** Enters a room by its id as the app does, and opens the room screen that it starts. */
    AudioRoomActivity enter(String liveId) throws Exception {
        return enter(liveId, FromRegistry.INSTANCE.getSearchRoom());
    }

    /** Enters a room by its id from the given place (e.g. a friend's card), and opens the room screen. */
    AudioRoomActivity enter(String liveId, com.quavatro.cyvozo.common.plugin.model.FromEntity from) throws Exception {
        DMGT.enterRoomById(app, liveId, from);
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

    /** As the phone takes a screen down: paused and stopped when another covers it, also destroyed once it finished. */
    void putAway(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) controller.pause().stop();
            if (controller.get() == activity && activity.isFinishing()) controller.destroy();
        }
        opened.removeIf(controller -> controller.get().isDestroyed());
        idle();
    }

    /**
     * Another user in a room, on the long connection as its app speaks it (the frames of com.wellara.conn.core.Frame):
     * logged in, in the room's group, entered; what the room pushes to it is kept.
     */
    RemoteUser remote(long uid, String liveId) throws Exception {
        RemoteUser user = new RemoteUser(uid, server.connPort);
        remotes.add(user);
        user.send(1, "{\"uid\":\"" + uid + "\",\"conn\":\"sa\"}");
        user.send(4, "{\"group\":\"" + liveId + "\",\"slot\":0}");
        user.send(2001, "{\"b\":{\"ev\":\"c.jr\"},\"liveid\":\"" + liveId + "\"}");
        await(() -> user.pushes.stream().anyMatch(p -> p.contains("\"c.jr\"")));
        return user;
    }

    static final class RemoteUser {
        final long uid;
        final List<String> pushes = new java.util.concurrent.CopyOnWriteArrayList<>();
        private final java.net.Socket socket;
        private final java.io.DataOutputStream out;
        private int seq;

        RemoteUser(long uid, int port) throws java.io.IOException {
            this.uid = uid;
            socket = new java.net.Socket("127.0.0.1", port);
            out = new java.io.DataOutputStream(socket.getOutputStream());
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        int length = in.readInt();
                        in.readUnsignedShort();
                        long frameSeq = in.readInt() & 0xFFFFFFFFL;
                        in.readLong();
                        byte[] body = new byte[length - 14];
                        in.readFully(body);
                        if (frameSeq == 0) pushes.add(new String(body, java.nio.charset.StandardCharsets.UTF_8));
                    }
                } catch (java.io.IOException ended) {
                    // the connection is closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void send(int cmd, String json) throws java.io.IOException {
            byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            out.writeInt(14 + body.length);
            out.writeShort(cmd);
            out.writeInt(++seq);
            out.writeLong(uid);
            out.write(body);
            out.flush();
        }

        void close() throws java.io.IOException {
            socket.close();
        }
    }

    void close() throws Exception {
        for (RemoteUser user : remotes) user.close();
        // the room's dialogs go through a queue that outlives the test: leave it empty for the next
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            com.quavatro.cyvozo.business.audio.club.AudioDialogQueue.dismiss(dialog);
        }
        idle(); // the dialogs' dismiss listeners (e.g. the PK invitation's, which lets the next invitation show)
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        RoomMessageSender.releaseRoom();
        // what leaving posts to the room's shared LiveData (e.g. the red packets cleared) is delivered now: a post the
        // next test's fresh looper drops would hold every later post of that LiveData back
        idle();
        ConnectionManager.getInstance().stopUa();
        // the room's broadcast connection outlives the test's app: closed, and gone as from a new process
        com.quavatro.cyvozo.conn.InkeSaManager.shutdown();
        java.lang.reflect.Field broadcast = com.quavatro.cyvozo.conn.InkeSaManager.class.getDeclaredField("conn");
        broadcast.setAccessible(true);
        broadcast.set(null, null);
        // so does the room's manager: gone as from a new process (else the next test's room, if another, releases it
        // as it opens, under the room screen that uses it)
        java.lang.reflect.Field club = com.quavatro.cyvozo.business.audio.club.ClubManager.class.getDeclaredField("linkManager");
        club.setAccessible(true);
        club.set(com.quavatro.cyvozo.business.audio.club.ClubManager.getInstance(), null);
        // the floating window's manager too: its page callbacks were on this test's app, the next test's registers anew
        java.lang.reflect.Field callbacks = com.quavatro.cyvozo.common.widget.floatingview.FloatingWindowManager.class.getDeclaredField("callbacksRegistered");
        callbacks.setAccessible(true);
        callbacks.set(com.quavatro.cyvozo.common.widget.floatingview.FloatingWindowManager.getInstance(), false);
        Server.stop();
        // answers still on their way post to that LiveData too: they land before this test's looper goes
        Thread.sleep(300);
        idle();
        System.clearProperty("wellara.conn.address");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap, a moment after the last (the room drops a second tap within its double-tap time). */
    static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
