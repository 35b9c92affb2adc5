package com.quavatro.cyvozo.business.user;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Server;
import server.State;

/**
 * The users' jobs from a signed-in start: the stand-in server on free ports, a seeded user logged in as the login
 * screen leaves it (session, the common params of every request), Fresco in test mode for the pictures.
 */
public final class SignedIn {
    public static final long LINA = 100001, KAI = 100002, MEI = 100003;

    private SignedIn() {
    }

    /** Starts the server and logs the seeded user in; {@link #stop()} after. */
    public static Server as(long uid) throws Exception {
        Server server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        // the pictures' library as the Application starts it (left up after: the next start needs it); an earlier
        // test's shutDown leaves it marked initialized without its drawee views' supplier
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(user);
        login.phone = user.phone;
        UserManager.getInstance().setLoginResult(login);
        // the user's info, which the login screen fetches and stores
        String info = get(server, "/api/user/info?id=" + uid + "&uid=" + uid);
        UserManager.getInstance().setUser(new com.google.gson.Gson().fromJson(
                new com.google.gson.JsonParser().parse(info).getAsJsonObject().get("user"), com.quavatro.cyvozo.common.plugin.model.UserModel.class));
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        http.onLogin();
        return server;
    }

    public static void stop() {
        UserManager.getInstance().logout();
        Server.stop();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (at most 15 s). */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); // a frame: screens lay out
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.holds());
    }

    /** Measures and lays out a screen as the phone's 720x1280 window does (lists make their rows). */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The server's answer to a GET of this path (with its query), as text. */
    public static String get(Server server, String path) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.httpPort + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A user's pause between two taps: the clock moves on a second (taps closer together are dropped). */
    public static void pause() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The text of a view, "" when it is not a shown TextView. */
    public static String text(View view) {
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    /** Taps the view with this text in the latest dialog (a row of its list too). */
    public static void tapInDialog(String text) {
        ShadowLooper.idleMainLooper(); // the dialog is laid out, its list gets its rows
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", view != null);
        View row = view;
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) (row = view).getParent();
        if (view instanceof android.widget.AdapterView<?> list && row != view) {
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            view.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view under root whose text is this, null when none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
