/*
 * Drives DMGT directly and through DeepLinkRouter, then reads the intents Robolectric recorded as
 * started on the activity or the application. Static fields in DMGT and ToastManager outlive a
 * single test, so setUp and tearDown reset both by reflection. The chat-room tests depend on that
 * reset, because openChatRoom refuses a second open inside its window. The contacts test serves
 * the user lookup from a local HTTP server and polls the main looper until the chat screen's
 * intent appears.
 */
package com.quavatro.cyvozo.mechanism.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import rx.plugins.RxJavaHooks;

/**
 * DMGT, the app's navigator: links and callers end up in its methods, which build the intent of the right screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DMGTTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Resetting in setUp as well as tearDown guards against state left by any earlier test in
        // the same JVM, not only by this class.
        resetChatWindow();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        resetChatWindow();
        RxJavaHooks.reset();
    }

    /** The one-second chat window is process-wide static state. */
    private static void resetChatWindow() throws Exception {
        Field f = DMGT.class.getDeclaredField("lastChatRoomOpenTime");
        f.setAccessible(true);
        // The field is static, so setLong takes a null target; with -1 stored, the first
        // openChatRoom of a test is let through.
        f.setLong(null, -1L);
        // The toast singleton keeps the first test's application.
        Field toasts = ToastManager.class.getDeclaredField("instance");
        toasts.setAccessible(true);
        // Nulling the static instance drops the toast singleton still bound to an earlier
        // application.
        toasts.set(null, null);
    }

    @Test
    public void messageLinkOpensGreetingsOrContacts() {
        // route returns true for a link it handled; with tab=2 it opens the greetings screen,
        // whose pv_enter extra is "push".
        assertTrue(DeepLinkRouter.route(activity, "blive://pname=message&tab=2", "web"));
        Intent greet = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMGreetActivity.class.getName(), greet.getComponent().getClassName());
        assertEquals("push", greet.getStringExtra("pv_enter"));

        // Without a tab the same link opens the contacts list, with pv_sub "0".
        assertTrue(DeepLinkRouter.route(activity, "blive://pname=message", "web"));
        Intent contacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMChatContactsActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("0", contacts.getStringExtra("pv_sub"));
    }

    @Test
    public void outsideUriGetsNewTaskOnlyWithoutAnActivity() {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // Application call must set it, while the activity call below must leave it off.
        DMGT.openUriViewNewTask(app, "https://example.org/item?id=1");
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fromApp.getAction());
        assertEquals("https://example.org/item?id=1", fromApp.getDataString());
        // Tested as a bit mask, since other flags may be set as well.
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        DMGT.openUriViewNewTask(activity, "https://example.org/item?id=1");
        Intent fromActivity = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, fromActivity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void chatRoomOpensOncePerSecond() {
        UserModel peer = new UserModel();
        peer.id = 5;
        DMGT.openChatRoom(activity, peer, 0, false, "", "one", "two", true);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("mess", chat.getStringExtra("follow_from")); // empty source falls back to "mess"
        // The peer travels as the Parcelable user_info extra, and its id 5 comes back out of the
        // intent.
        assertEquals(5, ((UserModel) chat.getParcelableExtra("user_info")).id);
        assertTrue(chat.getBooleanExtra("gift_show", false));

        // A second tap inside the window opens nothing.
        DMGT.openChatRoom(activity, peer, 0, false, "", "one", "two", false);
        // getNextStartedActivity returns null once nothing more was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chatRoomOpensFromTheApplicationContext() {
        UserModel peer = new UserModel();
        peer.id = 5;
        // With the window reset in setUp, this first open from the Application context is not
        // blocked by another test's open.
        DMGT.openChatRoom(app, peer, 0, false, "", "", "", false);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(IMChatRoomActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void chatRoomWithoutUserShowsErrorInsteadOfScreen() {
        // A null peer must start no screen; the looper is idled so that a toast posted to the main
        // thread is shown before it is looked for.
        DMGT.openChatRoom(activity, null, 0, false, "room", "", "", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The toast has a custom view, so its text is read from the message TextView inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.quavatro.cyvozo.R.id.message);
        assertEquals(app.getString(com.quavatro.cyvozo.R.string.chat_user_illegal), toast.getText().toString());
    }

    @Test
    public void chattingWithAListedUserOpensThePrivateChatWithThatUser() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers the user-info request with dm_error 0 and user id 5, the same id passed to
        // openIMChatContacts.
        server.createContext("/api/user/info", exchange -> {
            byte[] body = "{\"dm_error\":0,\"user\":{\"id\":5,\"nick\":\"Ann\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the app's URL host at the local server; the finally block clears the property and
        // stops the server so that neither leaks into later tests.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            DMGT.openIMChatContacts(activity, 5, "room");

            Intent chat = null;
            // The lookup takes real network time, so the test loops: sleep 10 ms, run whatever
            // reached the main looper, check for a started intent. It stops after 5 seconds, and
            // assertNotNull then fails.
            long end = System.currentTimeMillis() + 5_000;
            while (chat == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                chat = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(chat);
            assertEquals(IMChatRoomActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(1, chat.getIntExtra("peer_type", -1));
            assertEquals(5, ((UserModel) chat.getParcelableExtra("user_info")).id);
        } finally {
            System.clearProperty(UrlHostResolver.HOST_PROPERTY);
            server.stop(0);
        }
    }
}
