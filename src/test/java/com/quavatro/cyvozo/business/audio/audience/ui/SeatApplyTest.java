package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
 * Kai, in Lina's room, applies for a seat; Lina, the owner, opens the seat
 * manager from the mic button, sees him among the applicants and accepts him; the server seats him and the seats
 * pushed back show him on the first seat of Lina's room screen. She invites him, a listener, from the
 * manager's member list.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatApplyTest {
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
    public void theOwnerAcceptsAnApplicantOntoASeat() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> Rooms.rooms.get("1700001").online.contains(100001L));
        RoomSession.RemoteUser kai = session.remote(100002, "1700001");
        kai.send(2012, "{\"b\":{\"ev\":\"c.hla\"},\"version\":0,\"tp\":\"ask\",\"to_dis_slt\":-1,\"liveid\":\"1700001\"}");
        RoomSession.await(() -> Rooms.rooms.get("1700001").applicants.contains(100002L));

        RoomSession.tap(room.findViewById(R.id.audio_room_user_link_btn));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
        View manager = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Kai", ((TextView) manager.findViewById(R.id.tv_name)).getText().toString());
        RoomSession.tap(manager.findViewById(R.id.btn_accept));

        RoomSession.await(() -> Rooms.rooms.get("1700001").linkOf(100002L) != null);
        // the first free seat: seat 1, or seat 2 when the owner took seat 1 herself on entering her empty room
        View seat = room.findViewById(room.getResources().getIdentifier("linkUserView" + Rooms.rooms.get("1700001").linkOf(100002L).disSlot, "id", room.getPackageName()));
        RoomSession.await(() -> "Kai".equals(((TextView) seat.findViewById(R.id.user_layout_empty_text)).getText().toString()));
    }

    @Test
    public void theOwnerInvitesAListenerFromTheMemberList() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> Rooms.rooms.get("1700001").online.contains(100001L));
        session.remote(100002, "1700001");

        RoomSession.tap(room.findViewById(R.id.audio_room_user_link_btn));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_invite) != null);
        View manager = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Kai", ((TextView) manager.findViewById(R.id.tv_name)).getText().toString());
        RoomSession.tap(manager.findViewById(R.id.btn_invite));

        View firstSeat = room.findViewById(R.id.linkUserView1);
        RoomSession.await(() -> "Kai".equals(((TextView) firstSeat.findViewById(R.id.user_layout_empty_text)).getText().toString()));
    }
}
