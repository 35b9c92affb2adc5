/*
 * Drives a full room screen through RoomSession: Lina enters room 1700001, a remote Mei sends a
 * chat line over the socket, and the test taps that line to open her card. The follow is checked
 * twice, first on the server's follow state and then by the button's text changing. The reply
 * button then sets up the address, so that the next typed line reaches Mei's pushes carrying her
 * id. The line helper finds a chat line by searching the view tree depth-first for a TextView
 * whose whole text matches.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

/**
 * Mei, whom Lina doesn't follow yet, says something in Lina's room; her line opens her card, where Lina
 * follows her (the server keeps the follow and the button turns to "following") and taps @: her next line goes to
 * the room addressed to Mei.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomUserCardTest {
    /**
     * A new session logs in as 100001 before each test and is closed after it, so no room state
     * carries from one test to the next.
     */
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
    public void aUsersCardFollowsHimAndAddressesALineToHim() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.RemoteUser mei = session.remote(100003, "1700001");
        // The "c" field carries the text that must then show in the chat as "Mei：Hi Lina", with
        // the full-width colon exactly as the wait below spells it.
        mei.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Hi Lina\",\"to\":0,\"liveid\":\"1700001\"}");
        View chat = room.findViewById(R.id.room_chatter_recycler_view);
        RoomSession.await(() -> line(chat, "Mei：Hi Lina") != null);

        RoomSession.tap(line(chat, "Mei：Hi Lina"));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnFollow) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        RoomSession.await(() -> "Mei".equals(((TextView) card.findViewById(R.id.tvUsername)).getText().toString()));
        TextView follow = card.findViewById(R.id.btnFollow);
        // The label is read before the tap, so the later wait only needs the text to differ and
        // does not depend on a specific word.
        String before = follow.getText().toString();
        RoomSession.tap(follow);
        // The server's record is awaited before the button, so a label that changes without the
        // follow being stored does not pass.
        RoomSession.await(() -> session.server.state.follows(100001).contains(100003L));
        RoomSession.await(() -> !before.equals(follow.getText().toString()));

        RoomSession.tap(card.findViewById(R.id.btnReply));
        RoomSession.tap(room.findViewById(R.id.tv_chat));
        RoomSession.tap(room.findViewById(R.id.btn_send)); // only the inserted mention: nothing goes out
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("See you on the seat");
        RoomSession.tap(room.findViewById(R.id.btn_send));
        // Two fields must carry 100003, "to" and the id inside "g_to", while the "c" text must not
        // begin with @Mei: the address travels in the fields, not in the words.
        RoomSession.await(() -> mei.pushes.stream().anyMatch(p -> p.contains("See you on the seat") && p.contains("\"to\":100003")));
        assertTrue(mei.pushes.stream().anyMatch(p -> p.contains("See you on the seat") && p.contains("\"g_to\":{\"id\":100003")));
        assertFalse(mei.pushes.stream().anyMatch(p -> p.contains("\"c\":\"@Mei")));
    }

    /**
     * Returns the first TextView in depth-first child order whose entire text equals text; a
     * partial match does not count. A view that is neither a TextView nor a ViewGroup ends the
     * loop at once, and null comes back when the subtree holds no match.
     */
    private static View line(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = line(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
