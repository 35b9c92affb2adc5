package com.wellara.chorus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.login.LoginResultModel;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Server;
import server.State;

/**
 * The chorus tests' stand-in server on free ports: HTTP where cyvozo.api.host points the chorus app's server list
 * (assets/public_host.json), and the long connection where wellara.conn.address points. The tests run under the
 * chorus app's Application (BaseApplication, created lazily after SoLoader's test mode, as AppStart does).
 */
public final class ChorusServer {
    private ChorusServer() {
    }

    public static Server start() throws IOException {
        SoLoader.setInTestMode();
        Server server = Server.start(0, 0);
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.httpPort);
        System.setProperty("wellara.conn.address", "127.0.0.1:" + server.connPort);
        // The chorus app is a process of its own: its requests go out on the network layer's own client, not on the
        // cyvozo app's client (whose interceptor puts the cyvozo login's uid and session on them) that other tests of
        // this JVM handed the network layer.
        try {
            Field client = NetworkInitializer.class.getDeclaredField("okHttpClient");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The Application sets up Fresco once a process; other tests of this JVM shut it down after them.
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        return server;
    }

    public static void stop() {
        Server.stop();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        System.clearProperty("wellara.conn.address");
    }

    /** Signs a seeded user in as the app keeps it after a login, with a session that the server knows. */
    public static void signIn(Server server, long uid) {
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(user);
        login.status = 1;
        UserManager.getInstance().setLoginResult(login);
        UserManager.getInstance().saveUser(new UserModel((int) uid, user.profile.get("nick").getAsString(), ""));
        AppServices.AtomParamsManager.getInstance().refresh();
    }

    /** Runs the main looper (with time for the network threads) until the condition holds, at most 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
