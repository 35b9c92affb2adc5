/*
 * Each test points the three server settings at a loopback server that answers 404 to every path,
 * then clears the stored consent through reflection. It starts CyvozoLauncher with the launcher
 * intent and finds the PrivacyDialog among the dialogs Robolectric records as shown. Clicking a
 * dialog button and idling the main looper lets the launcher react before the stored consent and
 * the finishing state are checked. Each started controller is kept, so tearDown can destroy it,
 * dismiss any dialogs still showing, reset the consent and clear the properties.
 */
package com.quavatro.cyvozo.business.commercial.launcher.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyDialog;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's privacy consent: a first start shows the consent dialog; "agree" stores the
 * consent so the next start goes on without it; "disagree" closes the launcher and stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CyvozoLauncherPrivacyTest {
    private static final String[] SERVER_SETTINGS = {"app.domains", "cyvozo.api.host", "wellara.conn.address"};
    /**
     * Every controller built by start() is kept here, so tearDown can destroy it even when a test
     * fails midway.
     */
    private final List<ActivityController<CyvozoLauncher>> started = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // No network: every server setting points at a local server that knows no path.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String address = "127.0.0.1:" + server.getAddress().getPort();
        for (String key : SERVER_SETTINGS) {
            System.setProperty(key, (key.startsWith("wellara") ? "" : "http://") + address);
        }
        // The consent preference lives in static state shared by every test in the JVM. Clearing
        // it here means an agree from an earlier test cannot suppress this test's dialog.
        storedConsent().set(false);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<CyvozoLauncher> launcher : started) {
            launcher.pause().stop().destroy();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            AudioDialogQueue.dismiss(dialog);
        }
        // Reset again so that the agree stored by the first test does not leak into tests that run
        // later.
        storedConsent().set(false);
        for (String key : SERVER_SETTINGS) {
            System.clearProperty(key);
        }
        server.stop(0);
    }

    @Test
    public void agreeIsStoredAndTheNextStartSkipsTheDialog() {
        CyvozoLauncher first = start();
        PrivacyDialog dialog = shownPrivacyDialog();
        assertTrue(dialog != null && dialog.isShowing());

        dialog.findViewById(R.id.btn_confirm).performClick();
        // Runs the work the click posted to the main looper, so storing the consent or finishing
        // has taken place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrivacyPrefs.Companion.isAgreed());
        assertFalse(first.isFinishing());

        // Empties Robolectric's list of shown dialogs, so the first start's dialog cannot be found
        // again; a null result then shows that the second start opened none.
        ShadowDialog.reset();
        CyvozoLauncher next = start();
        assertTrue(shownPrivacyDialog() == null);
        assertFalse(next.isFinishing());
    }

    @Test
    public void disagreeClosesTheLauncherAndStoresNothing() {
        CyvozoLauncher launcher = start();
        PrivacyDialog dialog = shownPrivacyDialog();
        assertTrue(dialog != null && dialog.isShowing());

        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(launcher.isFinishing());
        assertFalse(PrivacyPrefs.Companion.isAgreed());
    }

    private CyvozoLauncher start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CyvozoLauncher> controller = Robolectric.buildActivity(CyvozoLauncher.class, main).setup();
        started.add(controller);
        // setup() drives the activity through create, start and resume; idling afterwards runs the
        // tasks those steps posted, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static PrivacyDialog shownPrivacyDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The isShowing check skips dialogs that are still listed but were already dismissed.
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
                return (PrivacyDialog) dialog;
            }
        }
        return null;
    }

    /** The stored consent PrivacyPrefs reads (it keeps its preference from the first app of the JVM). */
    private static PreferenceHelper.BooleanPreference storedConsent() throws Exception {
        // Calls isAgreed first so PrivacyPrefs has been used once before its static field is read.
        PrivacyPrefs.Companion.isAgreed();
        // The field is private, so it is read through reflection; get(null) works because the
        // field is static.
        Field field = PrivacyPrefs.class.getDeclaredField("agreePrefs");
        field.setAccessible(true);
        return (PreferenceHelper.BooleanPreference) field.get(null);
    }
}
