package com.quavatro.cyvozo.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Server;
import server.State;

/**
 * For tests of the jobs: the stand-in backend (stubs/server) on free ports with the app's server settings pointed at
 * it, a seeded user logged in as the app's login leaves it, and the main looper run as AppStart runs it.
 */
public final class StandIn {
    private static final String[] SETTINGS = {"app.domains", "cyvozo.api.host", "wellara.conn.address", "jpush.address"};

    private StandIn() {
    }

    public static Server start() throws Exception {
        Server server = Server.start(0, 0);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("wellara.conn.address", "127.0.0.1:" + server.connPort);
        System.setProperty("jpush.address", "127.0.0.1:" + server.connPort);
        // The app's HTTP client (common params on every request), as ApplicationInitializer sets it up.
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
        // No feed labels of an earlier test's home: a fresh process has none, so the home fetches them (and shows its marquee).
        HomeFeedLabelCache.getInstance().clearLabels();
        HomeFeedLabelCache.getInstance().setTagIndex(0);
        return server;
    }

    /** Logs out (no login is left for the next test) and stops the server. */
    public static void stop() {
        UserManager.getInstance().logout();
        Server.stop();
        for (String key : SETTINGS) System.clearProperty(key);
    }

    /** The login result and profile of a seeded user, as the phone login stores them. */
    public static void login(Server server, long uid) {
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(user);
        login.phone = user.phone;
        UserManager.getInstance().setLoginResult(login);
        UserManager.getInstance().setUser(new Gson().fromJson(user.profile, UserModel.class));
        HttpClient.getInstance().reportUser(); // the common params (uid, sid), as the app's HTTP component does on login

    }

    /** Runs the main looper frame by frame (a task that posts itself again runs once a frame) until done, at most 20 s. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 1200; frame++) {
            for (int n = 0; n < 1000 && !main.isIdle(); n++) main.runOneTask();
            if (done.getAsBoolean()) return true;
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Thread.sleep(frame % 2 == 0 ? 5 : 0); // a moment for the network and worker threads
        }
        return false;
    }

    /** Runs the main looper frame by frame for this long (a screen's refresh settling). */
    public static void run(long millis) throws InterruptedException {
        long frames = millis / 16;
        until(new BooleanSupplier() {
            long n;

            @Override
            public boolean getAsBoolean() {
                return ++n >= frames;
            }
        });
    }

    /** The shown view whose text holds this (or whose content description is this), or null. */
    public static View text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) || text.contentEquals(String.valueOf(root.getContentDescription()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view with this text, or its nearest clickable parent, as a tap would. */
    public static void tap(View root, String text) {
        View v = text(root, text);
        if (v == null) throw new AssertionError("no shown view \"" + text + "\"");
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
