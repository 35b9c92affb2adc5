package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.widget.VerticalViewPager;
import com.quavatro.cyvozo.mechanism.abtest.ABTestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.Rooms;

/**
 * Mei enters Kai's room from a friend and swipes up to the next room, Lina's; there she opens the room-flow
 * drawer and picks Kai's room again: she leaves Lina's room and enters Kai's, and the server holds her in his room only.
 * Sliding on from a room reached by sliding goes on to the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSlideTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100003);
        ABTestManager.getInstance().requestABTest(); // as the app asks once logged in: the experiments that let rooms slide
        RoomSession.await(() -> ABTestManager.getInstance().isEnabled("ROOM_SLIP"));
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void swipesToTheNextRoomAndPicksOneFromTheDrawer() throws Exception {
        AudioRoomActivity room = session.enter("1700002", FromRegistry.INSTANCE.getFriend());
        swipeUpUntilIn(room, "1700001");
        TextView name = room.findViewById(R.id.tv_name);
        RoomSession.await(() -> "Lina's Evening Songs".contentEquals(name.getText()));

        View flow = room.findViewById(R.id.iv_flow_dispatch);
        RoomSession.await(() -> flow.getVisibility() == View.VISIBLE);
        RoomSession.tap(flow);
        frames(room, 30); // the drawer slides open
        RecyclerView rooms = room.findViewById(R.id.recycler_view_flow);
        RoomSession.await(() -> rooms.getChildCount() == 3); // a title, then Kai's and Mei's rooms
        RoomSession.tap(rooms.getChildAt(1));

        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        room.onNewIntent(shadowOf(session.app).getNextStartedActivity()); // the room screen is single-task: the open one takes it
        RoomSession.await(() -> {
            frames(room, 1);
            return "Night Talk".contentEquals(name.getText());
        });
        RoomSession.await(() -> Rooms.rooms.get("1700002").online.contains(100003L) && !Rooms.rooms.get("1700001").online.contains(100003L));
    }

    @Test
    public void slidesOnFromARoomReachedBySliding() throws Exception {
        AudioRoomActivity room = session.enter("1700002", FromRegistry.INSTANCE.getFriend());
        swipeUpUntilIn(room, "1700001");
        swipeUpUntilIn(room, "1700003");
    }

    /**
     * The user's finger drawn up the room (again while the room does not move: its next rooms are still coming), then
     * the frames of the slide until the next room is entered.
     */
    private static void swipeUpUntilIn(AudioRoomActivity room, String liveId) throws Exception {
        VerticalViewPager pager = room.findViewById(R.id.vertical_viewpager);
        int page = pager.getCurrentItem();
        View screen = room.getWindow().getDecorView();
        float x = screen.getWidth() / 2f, from = screen.getHeight() * 0.8f, to = screen.getHeight() * 0.2f;
        long end = System.currentTimeMillis() + 15_000;
        while (pager.getCurrentItem() == page && System.currentTimeMillis() < end) {
            long down = SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, to, 0));
            frames(room, 60);
        }
        RoomSession.await(() -> {
            frames(room, 1);
            return liveId.equals(ClubManager.getInstance().getLiveId());
        });
    }

    /** The screen's frames: the clock moves on 16 ms and the room is drawn (a slide or a drawer moves as it draws). */
    private static void frames(AudioRoomActivity room, int count) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < count; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            room.getWindow().getDecorView().draw(canvas);
        }
    }
}
