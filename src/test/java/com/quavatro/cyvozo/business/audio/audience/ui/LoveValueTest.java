/*
 * Puts Lina on a seat of her own room, reads her love value there, opens its ranking and clears
 * it. Each step waits on either the screen or the server's room record in Rooms, which the test
 * reads directly to check that she is linked and that her love list ends up empty.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * On a seat of her room, Lina's love value reads 119; she taps it and sees its ranking (Kai's 99 first, then
 * Mei's 20, from the server); as the owner she clears all love values, and the server keeps none.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveValueTest {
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
    public void theOwnerSeesTheLoveRankingAndClearsIt() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        View seat = room.findViewById(R.id.linkUserView1);
        // Tapping the empty seat opens a dialog with the seat actions.
        RoomSession.tap(seat.findViewById(R.id.emptyView));
        // Running the pending work first makes the seat dialog the latest one.
        RoomSession.idle();
        // The "up mic" option is clicked directly on the dialog's view.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_up_mic).performClick();
        Rooms.Room lina = Rooms.rooms.get("1700001");
        // The server records her link first; the seat shows her user info only after that.
        RoomSession.await(() -> lina.linkOf(100001) != null);
        RoomSession.await(() -> seat.findViewById(R.id.userinfoLayout).getVisibility() == View.VISIBLE);
        TextView value = seat.findViewById(R.id.unionLinkValueText); // her seat's love value, from the server's score list
        // The value is trimmed, since the seat's text may carry padding.
        RoomSession.await(() -> "119".equals(value.getText().toString().trim()));

        RoomSession.tap(seat.findViewById(R.id.userinfoLayout));
        Dialog ranking = ShadowDialog.getLatestDialog();
        RecyclerView list = ranking.findViewById(R.id.recyclerView);
        // Three rows must be laid out, with Kai's row on top, before the order is checked.
        RoomSession.await(() -> list.getChildCount() == 3 && "Kai".equals(nick(list, 0)));
        assertEquals("Mei", nick(list, 1));

        RoomSession.tap(ranking.findViewById(R.id.resetLoveValue));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second choice, at index 1, is the one that clears all love values, which the server
        // check below confirms.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // Her entry in the server's love map must be empty, not merely absent from the screen.
        RoomSession.await(() -> lina.love.get(100001L).isEmpty());
    }

    /**
     * Rows are read by child index, so row 0 is the first laid-out row of the list.
     */
    private static String nick(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.nickName)).getText().toString();
    }
}
