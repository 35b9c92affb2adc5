/*
 * Checks the crowd dialog that opens from the room's online count. The tests add users straight
 * into the server's room state after the owner has joined, then open the dialog and watch its
 * adapter's item count. One test checks paging, with 30 on the first page and the rest from
 * loadMore. One checks that a failing next page leaves the first page in place. One checks how a
 * large contribution is formatted. nickAt scrolls to a row and reads its nick.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.view.CrowdDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import server.Rooms;
import server.Server;
import server.State;

/**
 * 34 listeners come into Lina's room after her; her tap on the online count lists who is in the room,
 * newest first, 30 at a time, and the next page brings the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomCrowdTest {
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
    public void theOnlineCountListsWhoIsInTheRoomAPageAtATime() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        TextView online = room.findViewById(R.id.tv_num);
        // Only the owner is in, so every user added below comes after her.
        RoomSession.await(() -> "在线 1".equals(online.getText().toString()));
        Rooms.Room lina = Rooms.room(session.server.state, "1700001");
        for (int i = 1; i <= 34; i++) {
            // Builds two-digit phone suffixes, so i = 7 gives 8613900000007 and i = 34 gives
            // 8613900000034.
            State.User listener = session.server.state.userOfPhone("86139000000" + (i < 10 ? "0" : "") + i);
            listener.profile.addProperty("nick", "Listener " + i);
            // The online set is changed under the room's own lock, so these adds don't interleave
            // with other code holding that lock.
            synchronized (lina) {
                lina.online.add(listener.id);
            }
        }

        RoomSession.tap(online);
        RoomSession.await(() -> ShadowDialog.getLatestDialog() instanceof CrowdDialog);
        CrowdDialog crowd = (CrowdDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = crowd.findViewById(R.id.crowd_list);
        // 35 are in the room, the owner plus 34 listeners, and the first page holds 30 of them.
        RoomSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        // Newest first, so the last listener added, number 34, is row 0.
        assertEquals("Listener 34", nickAt(list, 0));

        crowd.loadMore();
        // The second page adds the remaining 5: 30 + 5 = 35.
        RoomSession.await(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void aFailedNextPageKeepsTheListShown() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        TextView online = room.findViewById(R.id.tv_num);
        RoomSession.await(() -> "在线 1".equals(online.getText().toString()));
        Rooms.Room lina = Rooms.room(session.server.state, "1700001");
        for (int i = 1; i <= 34; i++) {
            State.User listener = session.server.state.userOfPhone("86139000000" + (i < 10 ? "0" : "") + i);
            synchronized (lina) {
                lina.online.add(listener.id);
            }
        }

        RoomSession.tap(online);
        RoomSession.await(() -> ShadowDialog.getLatestDialog() instanceof CrowdDialog);
        CrowdDialog crowd = (CrowdDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = crowd.findViewById(R.id.crowd_list);
        RoomSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        AtomicBoolean failed = new AtomicBoolean();
        // The route is swapped only after the first page has loaded, so only the loadMore request
        // gets the 500.
        session.server.route("/api/live/users", req -> {
            failed.set(true);
            return Server.error(500, "busy");
        });

        crowd.loadMore();
        // The flag only shows the request reached the server. The sleep and idle let the failed
        // reply reach the main thread before the count is checked.
        RoomSession.await(failed::get);
        Thread.sleep(300);
        RoomSession.idle();
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void aLargeContributionIsShownInTenThousands() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        TextView online = room.findViewById(R.id.tv_num);
        RoomSession.await(() -> "在线 1".equals(online.getText().toString()));
        // The same phone the paging tests give listener 1.
        State.User listener = session.server.state.userOfPhone("8613900000001");
        listener.profile.addProperty("contribution_value", 123456);
        Rooms.Room lina = Rooms.room(session.server.state, "1700001");
        synchronized (lina) {
            lina.online.add(listener.id);
        }

        RoomSession.tap(online);
        RoomSession.await(() -> ShadowDialog.getLatestDialog() instanceof CrowdDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.crowd_list);
        // Two rows: the owner and this one listener.
        RoomSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Lets layout finish so that row 0 has a bound view holder.
        RoomSession.idle();
        TextView contribution = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.room_crowd_user_contribution);
        // 123456 is shown in ten-thousands with one decimal: 123456 / 10000 = 12.3456, shown as
        // 12.3w. Row 0 is the listener, the newest to come in.
        assertEquals("贡献值：12.3w", contribution.getText().toString());
    }

    private static String nickAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled to and the queue run first.
        list.scrollToPosition(position);
        RoomSession.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.room_crowd_user_name)).getText().toString();
    }
}
