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

import server.Rooms;

/**
 * Lina enters Kai's room "Night Talk" by its id, while Kai is on its first seat; the room screen shows the
 * room and its seats as the server holds them, and the long connection joins her to it: the server counts her in the
 * room, and the room's count comes back to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {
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
    public void enteringARoomByIdShowsItAndJoinsItOverTheLongConnection() throws Exception {
        Rooms.seat(Rooms.room(session.server.state, "1700002"), 100002, 1);
        AudioRoomActivity room = session.enter("1700002");
        TextView name = room.findViewById(R.id.tv_name), online = room.findViewById(R.id.tv_num);
        RoomSession.await(() -> "在线 1".equals(online.getText().toString()));

        assertEquals("Night Talk", name.getText().toString());
        assertEquals("ID:1700002", ((TextView) room.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("[100001]", Rooms.rooms.get("1700002").online.toString());
        View firstSeat = room.findViewById(R.id.linkUserView1);
        RoomSession.await(() -> "Kai".equals(((TextView) firstSeat.findViewById(R.id.user_layout_empty_text)).getText().toString()));
    }
}
