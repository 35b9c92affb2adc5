package com.quavatro.cyvozo.mechanism.chatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The room's public chat list: messages posted on the EventBus reach the list of their own room only, on the
 * one-second poll; a kicked user's messages go; the follow hint shows as a footer and later joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatterViewTest {
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<Activity> controller;
    private RoomChatterView view;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The banner request of the view goes to a closed local port, never to the code's fixed hosts.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:1");
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        ClubManager.getInstance().getMessages().clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        view = new RoomChatterView(controller.get());
        controller.get().setContentView(view);
        idle();
        view.setLiveId("77");
        list = view.findViewById(R.id.room_chatter_recycler_view);
    }

    @After
    public void tearDown() {
        controller.destroy(); // detaches the view: EventBus unregister, timer stopped
        idle();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        ClubManager.getInstance().getMessages().clear();
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One tick of the view's poll timer, then the posted flush on the main thread. */
    private void poll() {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    private static PublicMessage message(String liveId, int type, int uid, String content) {
        PublicMessage m = new PublicMessage(liveId);
        m.type = type;
        m.content = content;
        m.fromUser = new UserModel();
        m.fromUser.id = uid;
        m.uid = uid;
        return m;
    }

    private static void post(PublicMessage m) {
        EventBus.getDefault().post(new PublicMessageWrapper(m));
    }

    private String shownText() {
        StringBuilder sb = new StringBuilder();
        collect(list, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void messagesOfThisRoomShowOnThePoll() {
        post(message("77", 3, 5, "hello room"));
        post(message("99", 3, 5, "other room"));
        assertEquals(0, list.getAdapter().getItemCount()); // queued until the poll

        poll();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shownText(), shownText().contains("hello room"));
        assertTrue(!shownText().contains("other room"));
    }

    @Test
    public void kickedUsersMessagesAreRemoved() {
        post(message("77", 3, 5, "a"));
        post(message("77", 3, 6, "b"));
        post(message("77", 3, 5, "c"));
        poll();
        assertEquals(3, list.getAdapter().getItemCount());

        // PublicMessageManager posts this for a type 12 message naming the user.
        EventBus.getDefault().post(new PublicMessageHolder(message("77", 12, 5, "")));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void followHintShowsAsFooterThenJoinsTheList() {
        post(message("77", 15, 8, "follow the host"));
        post(message("77", 15, 8, "second hint")); // one hint at a time: dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(-2, list.getAdapter().getItemViewType(0)); // the footer

        // Without a delay from the server the footer stays 10 s, then becomes an ordinary row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(52, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void aNewHintKeepsTheShownOneAsARow() {
        post(message("77", 15, 8, "follow the host"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        post(message("77", 58, 9, "join the fans club")); // shown at once: the first hint joins the list
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(52, list.getAdapter().getItemViewType(0));
        assertEquals(-2, list.getAdapter().getItemViewType(1)); // the new hint as footer

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        java.util.List<?> rows = ((RoomChatterViewAdapter) list.getAdapter()).getItems();
        assertEquals(2, rows.size());
        assertEquals("follow the host", ((PublicMessage) rows.get(0)).content);
        assertEquals("join the fans club", ((PublicMessage) rows.get(1)).content);
    }

    @Test
    public void closingTheChatClearsItAndIgnoresTheOldRoom() {
        post(message("77", 3, 5, "a"));
        poll();
        view.setChatterVisible(false);
        assertEquals(0, list.getAdapter().getItemCount());

        post(message("77", 3, 5, "late"));
        poll();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
