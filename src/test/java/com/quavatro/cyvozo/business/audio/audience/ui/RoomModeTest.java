/*
 * Drives room 1700001 into game mode through RoomSession, finding dialog rows by their visible
 * text with find and decor. The count text shows when the room has loaded, and the mode icon's
 * confirmation leads to a GamePropertyEditDialog. The result is checked in order: first the
 * server's stored room JSON, then ClubManager's mode, going from 0 before the switch to 1 after
 * it.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.ui.GamePropertyEditDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lina switches her room to a game room: she confirms the switch, picks the game and its level from the
 * properties the server offers and saves; the server keeps the mode and the game, and the room turns to game mode
 * when the change comes back on the long connection.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomModeTest {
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
    public void theOwnerSwitchesHerRoomToAGameRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        // Polls until the count view shows its expected text, so the room has loaded before its
        // mode is read.
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        assertEquals(0, ClubManager.getInstance().getRoomMode());

        // The icon opens an alert; the cast after this assumes the newest dialog is that
        // IkAlertDialog and throws ClassCastException otherwise.
        RoomSession.tap(room.findViewById(R.id.img_change_room_mode));
        ((IkAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog type and the "Beginners" entry too, since the properties fill in
        // after the dialog opens and find would return null before then.
        RoomSession.await(() -> ShadowDialog.getLatestDialog() instanceof GamePropertyEditDialog && find(decor(), "Beginners") != null);
        RoomSession.tap(find(decor(), "Werewolf"));
        RoomSession.tap(find(decor(), "Beginners"));
        RoomSession.tap(decor().findViewById(R.id.submit_button));

        RoomSession.await(() -> session.server.state.rooms.get("1700001").get("live_new_type").getAsInt() == 1);
        assertEquals("Werewolf", session.server.state.rooms.get("1700001").getAsJsonArray("live_game_info").get(0)
                .getAsJsonObject().getAsJsonArray("item").get(0).getAsJsonObject().get("name").getAsString());
        RoomSession.await(() -> ClubManager.getInstance().getRoomMode() == 1);
    }

    private static View decor() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        // Depth-first in child order, first exact match wins; from the TextView it climbs until a
        // clickable parent or the top of the tree. For example, a "Werewolf" label inside a
        // clickable row yields the row.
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
