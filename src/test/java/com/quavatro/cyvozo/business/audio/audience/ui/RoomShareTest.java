/*
 * Drives the share-to-hall flow end to end against the in-JVM server. Lina is seated on the server
 * before the room opens, and Kai joins over the long connection only to record what the room
 * pushes. The test taps through "more" and the share panel, then checks both the server's stored
 * room and Kai's pushes. `find` turns a label into the view a user would tap.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Lina, on a seat of her room, opens the room's share panel from "more", picks "Share to hall", writes a
 * line and sends it: the server takes the room to the hall with her line, and the room is told.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomShareTest {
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
    public void sharingTheRoomToTheHallPostsItWithTheLine() throws Exception {
        // Seats her in server state before entering, so the room's first load already shows her on
        // seat 1, which the next wait relies on.
        Rooms.seat(Rooms.room(session.server.state, "1700001"), 100001, 1);
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> "Lina".equals(((TextView) room.findViewById(R.id.linkUserView1).findViewById(R.id.user_layout_empty_text)).getText().toString()));
        // `remote` returns only after Kai's own enter push arrives, so later pushes he collects
        // come after he joined.
        RoomSession.RemoteUser kai = session.remote(100002, "1700001");

        RoomSession.tap(room.findViewById(R.id.img_more));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share to hall") != null);
        RoomSession.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share to hall"));
        RoomSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_content) != null);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) panel.findViewById(R.id.et_content)).setText("Come sing with me");
        RoomSession.tap(panel.findViewById(R.id.commit_btn));

        // The commit's answer arrives asynchronously; the `has` check keeps the following `get`
        // from returning null.
        RoomSession.await(() -> session.server.state.rooms.get("1700001").has("share_desc"));
        assertEquals("Come sing with me", session.server.state.rooms.get("1700001").get("share_desc").getAsString());
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("把房间发布到了首页：Come sing with me")));
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        // Unlike the red-packet test's helper, visibility is not checked, and the first match in
        // depth-first order wins.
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
