/*
 * Enters room 1700002 as user 100001 and checks the room information sheet, then the announcement
 * dialog, each read through the fragment that holds it by its tag. Each check after a tap polls
 * with RoomSession.await, since the sheets fill in from the server's answers after they open.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In Kai's room, Lina taps the room's name: the information sheet shows the hall's level and rank, its
 * guild, the room's group (hers to enter) and no admins, as the server holds them; the notice entry shows the
 * announcement that Kai set.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoTest {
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
    public void theNameOpensTheRoomsInformationAndTheNoticeItsAnnouncement() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        // Polled first, so the taps below start only once the room header shows the count it gets
        // from the server.
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));

        RoomSession.tap(room.findViewById(R.id.tv_name));
        // Only the title is polled; the fields after it are read once, right after it has matched.
        RoomSession.await(() -> "钻石厅".equals(text(room, "room_info", R.id.room_level_title)));
        assertEquals("7", text(room, "room_info", R.id.room_level_num));
        assertEquals("Starlight Guild", text(room, "room_info", R.id.union_name));
        assertEquals("Night Talk Club", text(room, "room_info", R.id.group_name));
        assertEquals("进入", text(room, "room_info", R.id.group_action));
        // The admin notice is polled on its own rather than read with the fields above.
        RoomSession.await(() -> room.getSupportFragmentManager().findFragmentByTag("room_info").requireView()
                .findViewById(R.id.no_manager_notice).getVisibility() == View.VISIBLE);
        // commitNow removes the sheet at once, so it is gone before the announcement entry is
        // tapped.
        room.getSupportFragmentManager().beginTransaction().remove(room.getSupportFragmentManager().findFragmentByTag("room_info")).commitNow();

        RoomSession.tap(room.findViewById(R.id.user_ann_enter));
        RoomSession.await(() -> text(room, "RoomAnnouncementDialog", R.id.tv_notice).startsWith("Night Talk: one topic a night."));
    }

    /**
     * Gives an empty string while the tagged fragment or its view is not there yet, so a poll
     * compares against it and keeps waiting instead of throwing.
     */
    private static String text(AudioRoomActivity room, String tag, int id) {
        Fragment dialog = room.getSupportFragmentManager().findFragmentByTag(tag);
        View view = dialog == null ? null : dialog.getView();
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }
}
