package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.groupchat.GroupChatActivity;
import com.quavatro.cyvozo.business.groupchat.detail.GroupInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * In Kai's room, Lina opens the room's information and its group's "进入": the server finds her a member of
 * the room's group (the Night Talk Club), and its chat opens. In her own room, which has no group yet, she picks
 * "房间群" in the room's menu and agrees to open one: the server makes it for her room, its details open, and the
 * room's information then opens its chat.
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

    @Test
    public void theOwnerCreatesHerRoomsGroupFromTheRoomMenu() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.tap(room.findViewById(R.id.img_more));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "房间群") != null);
        RoomSession.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "房间群"));
        RoomSession.await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否开启房间群") != null);
        // The prompt's buttons keep the code's empty labels, so they are not shown; the positive one is button2.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent info = shadowOf(session.app).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());
        int groupId = info.getIntExtra("group_id", 0);
        assertTrue(groupId > 0);

        RoomSession.tap(room.findViewById(R.id.tv_name));
        RoomSession.await(() -> groupAction(room) != null && groupAction(room).isShown());
        RoomSession.tap(groupAction(room));
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(session.app).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getIntExtra("group_id", 0));
    }

    /** The clickable view that holds this text, or the text itself when nothing around it is clickable. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View groupAction(AudioRoomActivity room) {
        Fragment dialog = room.getSupportFragmentManager().findFragmentByTag("room_info");
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.group_action);
    }
}
