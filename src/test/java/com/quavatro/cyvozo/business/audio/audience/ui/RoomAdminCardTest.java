/*
 * Shows that user 100003, once the server has named her an admin of room 1700001, gets an admin
 * entry on another user's card. First it waits until the admin state is known on the device. Then
 * a remote user speaks, and his chat line is tapped to open his card. line finds that chat line by
 * exact text, searching depth-first.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.AdminManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mei, whom Lina has made an admin of her room, enters it and the room's admins
 * come from the server; Kai says something, and his card, opened from his line in the chat, offers her the admin
 * entry.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomAdminCardTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100003);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void anAdminSeesTheAdminEntryOnAnotherUsersCard() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        // The card is opened only after this flag is true, so the card is built with the admin
        // role already known.
        RoomSession.await(() -> AdminManager.getInstance().isAdmin());
        RoomSession.RemoteUser kai = session.remote(100002, "1700001");
        // A public line into room 1700001, so that the remote user has a chat line to tap.
        kai.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Hi all\",\"to\":0,\"liveid\":\"1700001\"}");
        View chat = room.findViewById(R.id.room_chatter_recycler_view);
        RoomSession.await(() -> line(chat, "Kai：Hi all") != null);

        RoomSession.tap(line(chat, "Kai：Hi all"));
        // Waiting only for the view to exist, because the visibility check below holds the actual
        // claim; the view could exist and still be hidden.
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.imgAdmin) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.imgAdmin).getVisibility());
    }

    /**
     * The first TextView whose whole text equals the given text, in depth-first order, or null.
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
