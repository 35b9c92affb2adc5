/*
 * Checks three ways out of a room as user 100001: the more panel's leave entry, the back button,
 * and the guild entry, after which the room floats over the guild screen. The leave checks read
 * the server's Rooms state, which must list the user as online before the tap, so that her later
 * absence shows a real departure. The guild test taps the floating view with raw touch events and
 * reads the AudioRoomActivity intent that the tap starts.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.union.ui.RoomUnionActivity;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingWindowManager;
import com.quavatro.cyvozo.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * From the room's "more" panel Lina leaves Kai's room: the room screen closes, the server takes her out of
 * the room and Kai sees the count drop. Its back button leaves it too, with no floating window left; a room left for its guild's
 * page floats there, and a tap on it brings that room back (its reveal first, run to its end as by AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart
@Config(shadows = AppStart.ShadowEndingRenderNodeAnimator.class)
public class RoomLeaveTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void leavingFromTheMorePanelClosesTheRoomAndTakesHerOut() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        // Without this wait, the later absence check could pass before she had ever joined.
        RoomSession.await(() -> Rooms.rooms.get("1700002").online.contains(100001L));

        RoomSession.tap(room.findViewById(R.id.img_more));
        // The dialog alone is not enough: the poll also needs the entry's text inside its window
        // before the tap.
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave room") != null);
        RoomSession.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave room"));

        RoomSession.await(room::isFinishing);
        RoomSession.await(() -> !Rooms.rooms.get("1700002").online.contains(100001L));
        // The trailing comma pins the count: a push holding "n":1, matches, while one holding
        // "n":12, does not contain that text.
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("\"usernu\"") && p.contains("\"n\":1,")));
    }

    @Test
    public void theBackButtonLeavesTheRoomWithNoFloatingWindow() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.await(() -> Rooms.rooms.get("1700002").online.contains(100001L));
        RoomSession.tap(room.findViewById(R.id.btn_back));
        session.putAway(room);
        RoomSession.await(() -> !Rooms.rooms.get("1700002").online.contains(100001L));
        // Unlike the guild case below, leaving by back must leave no floating view showing.
        assertFalse(FloatingViewManager.getInstance().isShowing());
    }

    @Test
    public void aRoomLeftForItsGuildFloatsAndATapBringsItBack() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        View entry = room.findViewById(R.id.btn_room_union_enter);
        RoomSession.await(() -> entry.getVisibility() == View.VISIBLE);
        RoomSession.tap(entry);
        // peekNextStartedActivity leaves the intent in place; only its presence is checked here.
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        session.putAway(room);
        RoomUnionActivity guild = session.open(RoomUnionActivity.class);
        View floating = FloatingWindowManager.getInstance().getFloatingView();
        // The floating view's parent is the guild screen's content frame, which shows that the
        // room floats inside that screen.
        assertEquals(guild.findViewById(android.R.id.content), floating.getParent());

        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one time and one point, with no move between them, so the view gets a
        // tap rather than a drag.
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent again = shadowOf(session.app).getNextStartedActivity();
        assertEquals(AudioRoomActivity.class.getName(), again.getComponent().getClassName());
        // The reopened intent carries room id 1700001 in bundle_extra's live_info, so the floated
        // room is the one brought back.
        assertEquals("1700001", ((com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam) again.getBundleExtra("bundle_extra").getParcelable("live_info")).toLiveModel().id);
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        // Walks up to the first clickable ancestor; if none is clickable, the loop stops at the
        // topmost View parent and returns that, not the text view.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
