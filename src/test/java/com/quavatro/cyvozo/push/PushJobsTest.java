/*
 * Feeds push events into the app as the push SDKs hand them over: JPush receiver callbacks, the
 * HuaWeiPushDispatcher activity and notification taps. Each test then checks the screen opened or
 * the record left on the server. setUp starts the backend through StandIn, logs in user 100001,
 * registers the push receivers and runs PushInitializer, in that order. Robolectric records
 * activity starts instead of performing them. started() polls those records, and a test builds the
 * next activity by hand when it needs the following hop. Pass-through messages are made by
 * passThrough and given a fresh taskid each run.
 */
package com.quavatro.cyvozo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.push.PushInitializer;
import com.quavatro.cyvozo.business.push.PushLogComponent;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.push.receiver.PushReceiverManager;
import com.quavatro.cyvozo.push.platform.hms.HuaWeiPushDispatcher;
import com.quavatro.cyvozo.push.platform.jpush.InkeJMsgReceiver;
import com.quavatro.cyvozo.search.ui.SearchActivity;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import server.Home;
import server.Push;
import server.Server;

/** Push, handed to the app as the vendor SDKs hand it: their receiver callbacks and click activities. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Server server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // StandIn.start returns the running server; its HTTP port is used in the diagnosis
        // assertion.
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        StandIn.login(server, 100001);
        PushReceiverManager.register(); // as the push component does at start
        PushInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /**
     * Drains the application's recorded starts until one names the requested class; starts of
     * other classes are consumed on the way. The one-element array lets the lambda keep the match,
     * and the assertion names the class if StandIn.until returns false.
     */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " started", StandIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * Puts the JSON in the message body of a JPush custom message, the form onMessage receives.
     */
    private static CustomMessage passThrough(String json) {
        CustomMessage message = new CustomMessage();
        message.message = json;
        return message;
    }

    /** The registration ID that JPush gives at its init (the push side of the server) is bound to the signed-in user. */
    @Test
    public void vendorTokenIsBoundToTheUser() throws Exception {
        // Registration happens after init and not at once, so the test waits for the first one.
        assertTrue(StandIn.until(() -> !Push.registrations(100001).isEmpty()));
        // Exactly one registration, equal to the SDK's own ID, and the home side stores it with a
        // JPUSH: prefix.
        assertEquals(Set.of(JPushInterface.getRegistrationID(app)), Push.registrations(100001));
        assertEquals("JPUSH:" + JPushInterface.getRegistrationID(app), Home.pushToken(100001));
    }

    /** Tapping a Huawei notification opens what its link names (here the search screen). */
    @Test
    public void notificationTapOpensItsTarget() throws Exception {
        // The data extra carries the notification JSON, whose link names the search page.
        Intent tap = new Intent(app, HuaWeiPushDispatcher.class).putExtra("data", "{\"type\":\"link\",\"abs\":\"Find friends\",\"link\":\"blive://?pname=search\"}");
        Robolectric.buildActivity(HuaWeiPushDispatcher.class, tap).setup();
        // The dispatcher goes through PushTransActivity, which names its target by canonical class
        // name in PUSH_TO_WHERE.
        Intent transit = started(PushTransActivity.class);
        assertEquals(SearchActivity.class.getCanonicalName(), transit.getStringExtra("PUSH_TO_WHERE"));
        // Built by hand because Robolectric does not start it; it must then start SearchActivity.
        Robolectric.buildActivity(PushTransActivity.class, transit).setup();
        started(SearchActivity.class);
    }

    /** Tapping a JPush notification opens what its link names (here the search screen). */
    @Test
    public void jpushNotificationTapOpensItsTarget() throws Exception {
        NotificationMessage tapped = new NotificationMessage();
        tapped.notificationExtras = "{\"type\":\"link\",\"abs\":\"Find friends\",\"link\":\"blive://?pname=search\"}";
        // The same JSON, given as notificationExtras, must reach the same transit activity.
        new InkeJMsgReceiver().onNotifyMessageOpened(app, tapped);
        Intent transit = started(PushTransActivity.class);
        assertEquals(SearchActivity.class.getCanonicalName(), transit.getStringExtra("PUSH_TO_WHERE"));
    }

    /** A pass-through chat message from JPush becomes a local notification. */
    @Test
    public void passThroughChatMessageIsNotified() throws Exception {
        // A msg-type message with a sender and a link; the nanoTime suffix makes the taskid new on
        // every run.
        new InkeJMsgReceiver().onMessage(app, passThrough("{\"type\":\"msg\",\"taskid\":\"t-" + System.nanoTime() + "\",\"sender\":100002,\"abs\":\"Kai: see you tonight\",\"title\":\"Kai\",\"link\":\"blive://?pname=message\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandIn.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
    }

    /** A personal push that names an audio room in its user link (it has no link) takes the user into that room. */
    @Test
    public void personalPushToAnAudioRoomEntersIt() throws Exception {
        // The room link sits in the user field, and the message has no link field.
        new InkeJMsgReceiver().onMessage(app, passThrough("{\"type\":\"user\",\"taskid\":\"u-" + System.nanoTime() + "\",\"abs\":\"Night Talk is on\",\"user\":\"blive://?pname=audioroom&audioliveid=1700002&audiouser=0\"}"));
        started(AudioRoomActivity.class);
    }

    /** A diagnosis request uploads the logs and reports where they are. */
    @Test
    public void diagnosisUploadsLogsAndReportsTheirPlace() throws Exception {
        // Created before the diagnosis message arrives, so there is a component to handle it.
        new PushLogComponent().onCreate(RuntimeEnvironment.getApplication()); // as the component center does
        new InkeJMsgReceiver().onMessage(app, passThrough("{\"type\":\"diagnosis\",\"taskid\":\"d-" + System.nanoTime() + "\"}"));
        assertTrue(StandIn.until(() -> !Home.logReports().isEmpty()));
        // Each report is "UID URL", and the URL must point at this server's /upload/log.
        assertTrue(Home.logReports().toString(), Home.logReports().get(0).startsWith("100001 http://127.0.0.1:" + server.httpPort + "/upload/log?name="));
    }

    /** With notifications off, the main screen asks to turn them on and opens the system setting. */
    @Test
    public void mainScreenGuidesToTurnNotificationsOn() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications off is the condition under which the main screen shows its guide.
        shadowOf(notifications).setNotificationsEnabled(false);
        // The page index is static; it is reset so the main screen opens on page 0 whatever
        // earlier tests left.
        MainView.currentPage = 0;
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog[] guide = new Dialog[1];
        assertTrue(StandIn.until(() -> {
            // Looks through every shown dialog for one that holds the button text.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (StandIn.text(d.getWindow().getDecorView(), "去打开") != null) guide[0] = d;
            return guide[0] != null;
        }));
        StandIn.tap(guide[0].getWindow().getDecorView(), "去打开");
        Intent[] setting = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the check below.
        assertTrue(StandIn.until(() -> (setting[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", setting[0].getAction());
        // Shut down so that a later test can initialize Fresco again.
        Fresco.shutDown();
    }
}
