/*
 * User 100001 is in her own room 1700001, where a second connection as user 100002 posts a public
 * chat line; tapping his line opens his card and then its manage sheet. The sheet is opened again
 * for each action in turn (seating, muting, putting out), and each one is checked in the server's
 * Rooms.Room state. Putting out comes last, as it also takes him off the seat and out of the room.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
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
 * Lina manages Kai in her room from his card's manage sheet: she takes him onto a seat, mutes him and puts
 * him out; the server seats him, keeps him muted and out, and he is told that he was put out.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomManageTest {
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
    public void theOwnerSeatsMutesAndPutsOutAUserFromHisCard() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.RemoteUser kai = session.remote(100002, "1700001");
        // Message type 2003 posts a public line to room 1700001; that line is the only way the
        // test reaches his card.
        kai.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Hi Lina\",\"to\":0,\"liveid\":\"1700001\"}");
        View chat = room.findViewById(R.id.room_chatter_recycler_view);
        // The line text joins the sender's name, a full-width colon and the message, and is
        // matched whole.
        RoomSession.await(() -> line(chat, "Kai：Hi Lina") != null);
        Rooms.Room lina = Rooms.rooms.get("1700001");

        manageSheet(chat).findViewById(R.id.txt_holdMic).performClick();
        // linkOf is non-null once the server has seated user 100002; the first seat view is then
        // polled for his name.
        RoomSession.await(() -> lina.linkOf(100002) != null);
        View seat = room.findViewById(R.id.linkUserView1);
        RoomSession.await(() -> "Kai".equals(((TextView) seat.findViewById(R.id.user_layout_empty_text)).getText().toString()));

        manageSheet(chat).findViewById(R.id.txt_reportorfbchat).performClick();
        confirm();
        RoomSession.await(() -> lina.muted.contains(100002L));

        manageSheet(chat).findViewById(R.id.txt_black_kick_person).performClick();
        confirm();
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("\"s.d\"") && p.contains("\"lku\"")));
        // kickedUntil holds a time in the future for him, so being put out lasts beyond this
        // moment.
        assertTrue(lina.kickedUntil.get(100002L) > System.currentTimeMillis());
        RoomSession.await(() -> lina.linkOf(100002) == null && !lina.online.contains(100002L));
    }

    /** Kai's card from his line, then its manage entry. */
    private static Dialog manageSheet(View chat) {
        // The latest dialog is read right after each tap, so each tap must already have shown its
        // dialog: first the card, then the sheet from the card's admin entry.
        RoomSession.tap(line(chat, "Kai：Hi Lina"));
        Dialog card = ShadowDialog.getLatestDialog();
        RoomSession.tap(card.findViewById(R.id.imgAdmin));
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // Pending work runs before the click, so the latest dialog is the confirm one, and again
        // after it, so the confirmed action is carried out before the server is polled.
        RoomSession.idle();
        ((IkAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomSession.idle();
    }

    private static View line(View view, String text) {
        // A TextView that does not match ends the search in that branch, and a match returns the
        // text view itself, not a clickable parent.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = line(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
