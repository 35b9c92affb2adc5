package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * In her room, Lina taps the empty seat 3 and goes up onto it; she sets seat 5 free (anyone may take it
 * without asking; the confirmation asks that, not to stop it), and Kai's request for it seats him at once; from
 * seat 6's sheet she goes down again.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSeatTest {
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
    public void theOwnerTakesASeatFreesAnotherAndLeaves() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        Rooms.Room lina = Rooms.rooms.get("1700001");

        seatSheet(room, R.id.linkUserView3).findViewById(R.id.txt_up_mic).performClick();
        RoomSession.await(() -> lina.links.containsKey(3) && lina.links.get(3).uid == 100001); // seat 3 is hers once the server has it
        RoomSession.await(() -> "Lina".equals(seatText(room, R.id.linkUserView3)));

        seatSheet(room, R.id.linkUserView5).findViewById(R.id.txt_seat_set).performClick();
        RoomSession.idle();
        assertEquals("Let anyone take seat 5 freely?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        confirm();
        RoomSession.await(() -> lina.seatSelf.getOrDefault(5, 0) == 1);
        RoomSession.RemoteUser kai = session.remote(100002, "1700001");
        kai.send(2012, "{\"b\":{\"ev\":\"c.hla\"},\"tp\":\"ask\",\"to_dis_slt\":5,\"liveid\":\"1700001\"}");
        RoomSession.await(() -> "Kai".equals(seatText(room, R.id.linkUserView5)));

        seatSheet(room, R.id.linkUserView6).findViewById(R.id.txt_up_mic).performClick();
        confirm();
        RoomSession.await(() -> lina.linkOf(100001) == null);
        RoomSession.await(() -> "3号麦".equals(seatText(room, R.id.linkUserView3)));
    }

    /** The sheet of an empty seat, from a tap on it. */
    private static android.app.Dialog seatSheet(AudioRoomActivity room, int seat) {
        RoomSession.tap(room.findViewById(seat).findViewById(R.id.emptyView));
        RoomSession.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String seatText(AudioRoomActivity room, int seat) {
        View view = room.findViewById(seat);
        return ((TextView) view.findViewById(R.id.user_layout_empty_text)).getText().toString();
    }

    private static void confirm() {
        RoomSession.idle();
        ((IkAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomSession.idle();
    }
}
