package com.quavatro.cyvozo.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.galleza.common.network.domain.DomainManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyDialog;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyPrefs;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import server.Server;
import server.State;

/**
 * For the tests of screens after the start: the stand-in server on free ports, then the app's first start as a
 * user makes it (the launcher, "Agree", the domain table, the storage/phone permissions allowed), which leaves
 * the app where the launcher hands over to the login screen ({@link #start}; {@link #serve} stops before the
 * launcher). The test class carries {@code @LazyApplication(LazyApplication.LazyLoad.ON)}, so that the
 * Application is created here, once the settings point at the server.
 */
public final class StartedApp {
    private StartedApp() {
    }

    public static Server start() throws Exception {
        Server server = serve();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CyvozoLauncher> launcher = Robolectric.buildActivity(CyvozoLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) dialog.findViewById(R.id.btn_confirm).performClick();
        }
        waitFor(() -> launcher.get().isFinishing());
        launcher.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        return server;
    }

    /**
     * The stand-in server, and the Application as a new start of the app creates it, pointed at the server: no
     * consent yet, nobody logged in, the storage/phone permissions held.
     */
    public static Server serve() throws Exception {
        Server server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("wellara.conn.address", "127.0.0.1:" + server.connPort);
        System.setProperty("jpush.address", "127.0.0.1:" + server.connPort);
        // The domain manager is made once a process, with the first Application's settings; each test's Application
        // is a new start of the app, whose onCreate makes it anew.
        Field domains = DomainManager.class.getDeclaredField("INSTANCE");
        domains.setAccessible(true);
        domains.set(null, null);
        SoLoader.setInTestMode(); // Fresco, which the Application starts, loads no native libraries here
        Application app = RuntimeEnvironment.getApplication();
        storedConsent().set(false);
        UserManager.getInstance().logout();
        shadowOf(app).grantPermissions(PermissionHelper.storagePhonePermissions);
        return server;
    }

    public static void stop() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) AudioDialogQueue.dismiss(dialog);
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new ToggleEvent(true)); // as the settings' log out: the next login syncs afresh
        storedConsent().set(false);
        Server.stop();
        for (String key : new String[] {"cyvozo.api.host", "app.domains", "wellara.conn.address", "jpush.address"}) System.clearProperty(key);
    }

    /** Logs a seeded account in as a phone login stores it (a fresh session on the server). */
    public static void logIn(Server server, long uid) {
        State.User user = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(user);
        login.phone = user.phone;
        UserManager.getInstance().setLoginResult(login);
    }

    /** Runs the main looper until the condition holds (15 s at most), while the app's threads answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stored consent that PrivacyPrefs reads (it keeps its preference from the first app of the JVM). */
    private static PreferenceHelper.BooleanPreference storedConsent() throws Exception {
        PrivacyPrefs.Companion.isAgreed();
        Field field = PrivacyPrefs.class.getDeclaredField("agreePrefs");
        field.setAccessible(true);
        return (PreferenceHelper.BooleanPreference) field.get(null);
    }
}
