package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.groupchat.GroupChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J-GRP-6: in Kai's room, Lina opens the room's information and its group's "进入": the server finds her a member of
 * the room's group (the Night Talk Club), and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGroupEnterTest {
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
    public void theRoomsGroupOpensFromItsInformation() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.tap(room.findViewById(R.id.tv_name));
        RoomSession.await(() -> groupAction(room) != null && groupAction(room).isShown());

        RoomSession.tap(groupAction(room));
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(session.app).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3001, chat.getIntExtra("group_id", 0));
    }

    private static View groupAction(AudioRoomActivity room) {
        Fragment dialog = room.getSupportFragmentManager().findFragmentByTag("room_info");
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.group_action);
    }
}
