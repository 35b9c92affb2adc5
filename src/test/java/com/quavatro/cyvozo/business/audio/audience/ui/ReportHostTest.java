/*
 * Plays one user's path through reporting the room's host, with user 100001 in room 1700002 and a
 * remote user 100002 speaking into its chat. The test waits for each dialog to appear before
 * acting on it, and always acts on the latest dialog. It taps the remote user's chat line to open
 * his card, then taps the report icon. It then picks the 举报 entry and the first reason from the
 * list that follows. It ends when a toast reading "Report sent" shows. The helpers walk view trees
 * depth-first: pick fires a list's item click, find matches a TextView's exact text, and text
 * reads the first TextView it meets.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * In Kai's room Lina opens Kai's card from his line in the chat and reports him, the room's host: the
 * reason she picks is sent and acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportHostTest {
    /**
     * Built anew in setUp and closed in tearDown, so no room or connection carries over between
     * tests.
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
    public void aReportOfTheHostIsSentWithThePickedReason() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        // Joining must finish before the remote user is made, and the online count reading 在线 1
        // shows only this user is in the room.
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        // The liveid must match the room entered above, or the line is not this room's.
        kai.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Hi all\",\"to\":0,\"liveid\":\"1700002\"}");
        View chat = room.findViewById(R.id.room_chatter_recycler_view);
        // The line shows the sender's name and the text joined by a full-width colon, and find
        // needs that exact text.
        RoomSession.await(() -> find(chat, "Kai：Hi all") != null);

        RoomSession.tap(find(chat, "Kai：Hi all"));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.imgReport) != null);
        RoomSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgReport));
        // The report icon replaced the card with a new latest dialog, which the search runs on.
        RoomSession.await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报") != null);
        pick(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报"));
        // The list's rows are filled after the dialog shows, so the wait holds until at least one
        // row exists before index 0 is read.
        RoomSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null
                && ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getChildCount() > 0);
        pick(((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getChildAt(0));

        RoomSession.await(() -> ShadowToast.getLatestToast() != null && "Report sent".equals(text(ShadowToast.getLatestToast().getView())));
    }

    /** A tap on a list's row: the list's item click. */
    private static void pick(View row) {
        // Starts from the matched TextView and climbs until its parent is the list, so item is the
        // row itself, the list's direct child.
        View item = row;
        while (!(item.getParent() instanceof android.widget.AdapterView)) item = (View) item.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
        // getPositionForView maps the row to its adapter position, and the id comes from that same
        // position, as a real tap would supply them.
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        RoomSession.idle();
    }

    /** The view that shows this text. */
    private static View find(View view, String text) {
        // A TextView ends its own branch whether it matches or not; children are searched in
        // order, and the first match wins.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View view) {
        // Returns the first TextView's text even when it is empty. A view that is neither a
        // TextView nor a group yields null, so the search moves on to its siblings.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
