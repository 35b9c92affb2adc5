/*
 * Signs in as LINA and drives the settings screen and the screens it starts. It checks the network
 * check's saved report, then the notification switch, cache clearing and log out, read back from
 * the server, the screen or UserManager. Each started screen is built from the intent its parent
 * started.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.text;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.diagnose.ui.CheckNetworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import server.Server;

/**
 * Through the stand-in server: the settings screen's notification switches (turned off, the
 * server holds it), clearing the cache, and logging out, which ends the login and opens the login screen; the network
 * check, which runs the server's config and saves its report with the times of the pings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
    private Server server;
    /**
     * Each test opens only some of these. tearDown null-checks them and destroys the started
     * screens before the settings screen.
     */
    private ActivityController<?> settings, notifications, check;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        if (check != null) check.pause().stop().destroy();
        if (notifications != null) notifications.pause().stop().destroy();
        if (settings != null) settings.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void networkCheck() throws Exception {
        // the phone's network names its type, as a phone's does (Robolectric's NetworkInfo carries none)
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        ActivityController<UserSettingActivity> screen = Robolectric.buildActivity(UserSettingActivity.class).setup();
        settings = screen;
        screen.get().findViewById(R.id.setting_check_network).performClick();
        // peek leaves the intent queued, so the next line's getNextStartedActivity can take it.
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null); // with the server's config
        // Built from the intent the settings screen started, so the check gets whatever that
        // intent carries.
        ActivityController<CheckNetworkActivity> diagnosis = Robolectric.buildActivity(CheckNetworkActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
        check = diagnosis;
        waitFor(() -> text(diagnosis.get().findViewById(R.id.copy_checkinfo)).equals("复制诊断报告")); // its end, 10 s on
        File report = new File(diagnosis.get().getFilesDir(), "IKMonitor/NetworkDiagnose/inke_network_diagnosis_android.txt");
        String ping = "ping 127.0.0.1:" + server.httpPort + ": ";
        waitFor(() -> report.exists() && new String(Files.readAllBytes(report.toPath())).contains(ping)); // the pings' times
        // (?s) lets .* cross line breaks. The time must be digits and dots followed by " ms ".
        assertTrue(new String(Files.readAllBytes(report.toPath())).matches("(?s).*" + ping + "[0-9.]+ ms .*"));
    }

    @Test
    public void switchesCacheAndLogOut() throws Exception {
        ActivityController<UserSettingActivity> screen = Robolectric.buildActivity(UserSettingActivity.class).setup();
        settings = screen;
        UserSettingActivity activity = screen.get();

        activity.findViewById(R.id.manage_push).performClick();
        Intent push = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSettingMsgNoDisturbActivity.class.getName(), push.getComponent().getClassName());
        ActivityController<UserSettingMsgNoDisturbActivity> switches = Robolectric.buildActivity(UserSettingMsgNoDisturbActivity.class, push).setup();
        notifications = switches;
        ToggleButton messages = switches.get().findViewById(R.id.togglebtn_notify);
        // Waits for the seeded value before clicking, so the change to 1 below can only come from
        // the click.
        waitFor(() -> SignedIn.get(server, "/api/v2/message/user_config?uid=" + LINA).contains("\"greet\":0")); // as seeded
        messages.performClick(); // on: reminders of greetings
        waitFor(() -> SignedIn.get(server, "/api/v2/message/user_config?uid=" + LINA).contains("\"greet\":1"));

        SignedIn.pause();
        activity.findViewById(R.id.clear_cache).performClick();
        // The size text is read again after clearing and must show the emptied cache.
        waitFor(() -> text(activity.findViewById(R.id.txt_cache_size)).equals("0 MB"));

        SignedIn.pause();
        activity.findViewById(R.id.btn_logout).performClick();
        // Checked with no wait, so logging out ends the login before the click returns.
        assertFalse(UserManager.getInstance().isLogin());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
