package com.quavatro.cyvozo.business.audio.audience.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * J-ROOM-4: from the room's "more" panel Lina leaves Kai's room: the room screen closes, the server takes her out of
 * the room and Kai sees the count drop.
 */
@RunWith(RobolectricTestRunner.class)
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
        RoomSession.await(() -> Rooms.rooms.get("1700002").online.contains(100001L));

        RoomSession.tap(room.findViewById(R.id.img_more));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave room") != null);
        RoomSession.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave room"));

        RoomSession.await(room::isFinishing);
        RoomSession.await(() -> !Rooms.rooms.get("1700002").online.contains(100001L));
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("\"usernu\"") && p.contains("\"n\":1,")));
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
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
