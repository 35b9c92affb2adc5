/*
 * Enters room 1700002 as user 100001, then has a second connection as user 100002 send the room
 * event that lists user 100001. It checks the KickPersonDialog that follows: its hint, a countdown
 * label that changes, and a leave button that finishes the room.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.dialog.KickPersonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Kai puts Lina out of his room: she is told by whom, with the five minutes she must stay out counting down;
 * her "leave" takes her out of the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomKickedTest {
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
    public void aUserPutOutIsToldWithTheCountdownAndLeaves() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        // A second user in the same room, whose connection sends the event below.
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");

        // Message type 2009 with ids [100001] targets the local user; the dialog comes only after
        // the server passes it on, so it is awaited.
        kai.send(2009, "{\"b\":{\"ev\":\"c.lku\"},\"ids\":[100001],\"liveid\":\"1700002\"}");
        RoomSession.await(() -> ShadowDialog.getLatestDialog() instanceof KickPersonDialog);
        Dialog kicked = ShadowDialog.getLatestDialog();
        assertEquals("你已被 Kai 请出房间", ((TextView) kicked.findViewById(R.id.tv_kick_hint_test)).getText().toString());
        String start = ((TextView) kicked.findViewById(R.id.tv_kick_count_down_time)).getText().toString();
        RoomSession.tap(kicked.findViewById(R.id.tv_kick_count_down_time));
        // The label is read before this idle and again after it, so a label that has not changed
        // fails the countdown check.
        RoomSession.idle();
        assertTrue(!start.equals(((TextView) kicked.findViewById(R.id.tv_kick_count_down_time)).getText().toString()));

        RoomSession.tap(kicked.findViewById(R.id.tv_kick_leave));
        RoomSession.await(room::isFinishing);
    }
}
