package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;
import com.ralmevia.chatdata.GreenDaoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Server;
import server.State;

/** The chat tests' login and the chat's opening, as the app does them. */
final class ChatLogin {

    private ChatLogin() {
    }

    /** The stand-in server, the app's hosts pointed at it, and Fresco for the portraits (README, Fresco under Robolectric). */
    static Server startServer() throws Exception {
        Server server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Logs the seeded user in as the login screen does, and waits for the user's own chat database. */
    static void logIn(Server server, long uid) throws Exception {
        State.User me = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(me);
        login.phone = me.phone;
        UserManager.getInstance().setLoginResult(login);
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        http.onLogin();
        new IMChatModule().onLogin();
        // The chat database opens on an io thread; until then the session left by an earlier test's user answers (a
        // fresh process has none), and its late switch drops the chat's caches: the app's screens come after it
        String database = RuntimeEnvironment.getApplication().getDatabasePath("emperor_im_chat" + uid).getPath();
        long end = System.currentTimeMillis() + 15_000;
        while (!ownDatabase(database) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("the chat database did not open", ownDatabase(database));
    }

    /** The chat with the peer as the conversation list opens it. */
    static Intent chatWith(int peerId, String peerNick) throws Exception {
        UserModel peer = new UserModel();
        peer.id = peerId;
        peer.nick = peerNick;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // DMGT drops a second chat open within a second of the last, timed by a static that outlives an earlier test
        // (whose clock started where this one does): unset, as at the app's start
        java.lang.reflect.Field lastOpen = DMGT.class.getDeclaredField("lastChatRoomOpenTime");
        lastOpen.setAccessible(true);
        lastOpen.setLong(null, -1);
        DMGT.openChatRoom(list, peer, 1, false, "mess", "", "", false);
        return shadowOf(list).getNextStartedActivity();
    }

    /** The shown text view with this whole text, or null. */
    static View text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper, its clock moving as in real time, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean ownDatabase(String database) {
        return GreenDaoManager.getSession() != null
                && database.equals(((SQLiteDatabase) GreenDaoManager.getSession().getDatabase().getRawDatabase()).getPath());
    }
}
