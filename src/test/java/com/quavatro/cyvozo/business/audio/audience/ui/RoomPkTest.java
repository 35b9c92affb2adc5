/*
 * Runs room PK flows between room 1700001 and other rooms whose owners are RemoteUser connections
 * that send numbered messages and collect pushes. startPk makes the remote owner of 1700002
 * challenge the local room and accepts on screen, and pkId reads the id from the first "start_pk"
 * push. The tests then check the PK panel search, the surrender result, the bar's contents and
 * extra-time purchase, and the bar for a viewer entering later. Each room entered goes through
 * enter, which also registers it with ActivityTracker.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.GiftsPay;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Room PK between Lina's room (1700001) and Kai's (1700002) through the stand-in server; the other room's owner is
 * another user on the long connection. Lina invites Kai's room from her room's PK panel.
 * Lina accepts Kai's challenge, Kai surrenders, and the result shows both rooms. During the PK her bar shows
 * Kai's gift (his room's points, the first blood) and his chat (a barrage), and she buys time; one who enters a room
 * during its PK sees the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPkTest {
    /**
     * Filled as match_liveid, matched_liveid, liveid: ("1700002", "1700001", "1700002") sends the
     * challenge from 1700002 to 1700001.
     */
    private static final String MATCH = "{\"b\":{\"ev\":\"c.room_pk_match\"},\"match_liveid\":\"%s\",\"matched_liveid\":\"%s\",\"liveid\":\"%s\"}";
    /**
     * Each test creates its own session; tearDown closes it.
     */
    private RoomSession session;

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void theOwnerInvitesARoomFromThePkPanel() throws Exception {
        session = new RoomSession(100001);
        AudioRoomActivity room = enter("1700001");
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        View entry = room.findViewById(R.id.img_room_pk_enter);
        // The PK entry shows only after the room loads, so it is polled before the tap.
        RoomSession.await(() -> RoomRedPacketTest.visible(entry));
        RoomSession.tap(entry);
        RoomSession.await(() -> RoomRedPacketTest.shown(room.findViewById(R.id.searchPkRoomView), "Night Talk"));
        // A search that finds no room, then one that finds Night Talk: the first one's tip goes.
        View panel = room.findViewById(R.id.searchPkRoomView);
        EditText search = panel.findViewById(R.id.et_search_pk_room);
        // "zzz" is meant to match no room, so the panel shows its empty tip.
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RoomSession.await(() -> RoomRedPacketTest.shown(panel, "No room found"));
        search.setText("Night");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both conditions must hold: the empty view hidden and the match listed, so a stale result
        // can't pass.
        RoomSession.await(() -> !RoomRedPacketTest.visible(panel.findViewById(R.id.empty_view)) && RoomRedPacketTest.shown(panel, "Night Talk"));
        assertFalse(RoomRedPacketTest.shown(panel, "No room found"));
        // find returns the TextView itself, so the loop after it climbs to the clickable row.
        View nightTalk = find(room.findViewById(R.id.recyclerView_pk_room), "Night Talk");
        assertTrue("Kai is in Night Talk", RoomRedPacketTest.shown(room.findViewById(R.id.recyclerView_pk_room), "1 online"));
        while (!nightTalk.isClickable()) nightTalk = (View) nightTalk.getParent();
        RoomSession.tap(nightTalk);

        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
        // The invite dialog reuses the accept button to show the inviting state.
        assertEquals("正在邀请...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept)).getText().toString());
        // The invited room's owner gets the invitation as a "start_match" push.
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("start_match")));
    }

    @Test
    public void aSurrenderEndsThePkWithItsResult() throws Exception {
        session = new RoomSession(100001);
        AudioRoomActivity room = enter("1700001");
        RoomSession.RemoteUser kai = startPk();
        String pkId = pkId(kai);
        // The challenger surrenders using the id read from its own "start_pk" push.
        kai.send(2011, "{\"b\":{\"ev\":\"c.room_pk_surrender\"},\"matched_liveid\":\"1700001\",\"match_liveid\":\"1700002\","
                + "\"surrender_liveid\":\"1700002\",\"pk_id\":\"" + pkId + "\",\"liveid\":\"1700002\"}");
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_result_text) != null);
        View result = ShadowDialog.getLatestDialog().findViewById(R.id.pk_rank_view);
        assertEquals("Lina's Evening Songs", ((TextView) result.findViewById(R.id.selfRoomName)).getText().toString());
        assertEquals("Night Talk", ((TextView) result.findViewById(R.id.otherRoomName)).getText().toString());
        // Runs pending layout so widths and positions are real before they are compared.
        RoomSession.idle();
        View self = result.findViewById(R.id.selfRoomName);
        View other = result.findViewById(R.id.otherRoomName);
        // Side by side means same top, the other name starting at or right of where this one ends,
        // and a non-zero width.
        assertTrue("the two rooms side by side", self.getWidth() > 0 && other.getTop() == self.getTop() && other.getLeft() >= self.getRight());
    }

    @Test
    public void duringThePkTheBarShowsTheOtherRoomAndTimeIsBought() throws Exception {
        session = new RoomSession(100001);
        AudioRoomActivity room = enter("1700001");
        RoomSession.RemoteUser kai = startPk();
        kai.send(2004, "{\"b\":{\"ev\":\"c.g\"},\"id\":2,\"bundle\":1,\"liveid\":\"1700002\"}"); // a Heart, 10
        kai.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Night Talk wins\",\"liveid\":\"1700002\"}");
        View bar = room.findViewById(R.id.audio_room_pk);
        RoomSession.await(() -> {
            // Each poll advances the main looper's clock 500 ms so delayed entrance steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the bar comes in after its entrance
            return RoomRedPacketTest.shown(bar, "Kai") && RoomRedPacketTest.shown(bar.findViewById(R.id.pkProgressBar), "10")
                    && saying(bar.findViewById(R.id.barrageContainer), "Kai: Night Talk wins");
        });
        // The first gift of the PK shows the first-blood animation and removes its countdown tip.
        assertTrue(RoomRedPacketTest.visible(bar.findViewById(R.id.firstBloodSvga)));
        assertFalse(RoomRedPacketTest.visible(room.findViewById(R.id.audio_room_pk_fk_tip))); // no more "First blood in N s"
        String left = ((TextView) bar.findViewById(R.id.pkDuration)).getText().toString();
        // "01:[0-5][0-9]" matches 01:00 to 01:59, so between 60 and 119 s remain.
        assertTrue(left, left.matches("01:[0-5][0-9]")); // the time left of the 90 s

        // Extra time is sold from 80 s before the end (the PK lasts 90 s); it costs Lina 10 diamonds.
        View addTime = bar.findViewById(R.id.pkDurationAdd);
        // Polls in real time for up to 30 s, idling every 100 ms, since the button appears by
        // wall-clock time; after 30 s the tap happens whether it showed or not.
        long end = System.currentTimeMillis() + 30_000;
        while (!RoomRedPacketTest.visible(addTime) && System.currentTimeMillis() < end) {
            RoomSession.idle();
            Thread.sleep(100);
        }
        RoomSession.tap(addTime);
        RoomSession.await(() -> RoomRedPacketTest.dialog(room, "AudioPkDurationDialog") != null
                && RoomRedPacketTest.shown(RoomRedPacketTest.dialog(room, "AudioPkDurationDialog"), "加时60s"));
        RoomSession.tap(RoomRedPacketTest.dialog(room, "AudioPkDurationDialog").findViewById(R.id.buy));
        // The server account's gold must reach 510 after the purchase.
        RoomSession.await(() -> GiftsPay.accounts.get(100001L).get("gold").getAsInt() == 510);
    }

    @Test
    public void aListenerWhoEntersDuringThePkSeesItsBar() throws Exception {
        session = new RoomSession(100001);
        // Here the PK is between two remote rooms, 1700002 and 1700003, and the local user only
        // joins afterwards.
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        RoomSession.RemoteUser mei = session.remote(100003, "1700003");
        kai.send(2011, String.format(MATCH, "1700002", "1700003", "1700002"));
        RoomSession.await(() -> mei.pushes.stream().anyMatch(p -> p.contains("start_match")));
        mei.send(2011, "{\"b\":{\"ev\":\"c.room_pk_match_resp\"},\"a_info\":{\"liveid\":\"1700002\"},\"b_info\":{\"liveid\":\"1700003\"},"
                + "\"result\":true,\"liveid\":\"1700003\"}");
        // "start_pk" reaching the challenger means the PK has begun before anyone enters.
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("start_pk")));

        AudioRoomActivity room = enter("1700002");
        View bar = room.findViewById(R.id.audio_room_pk);
        RoomSession.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Both owners' names on the bar show the PK state was loaded on entry, not from live
            // pushes.
            return RoomRedPacketTest.shown(bar, "Kai") && RoomRedPacketTest.shown(bar, "Mei");
        });
    }

    /** Whether a text view under this view says this (a barrage's line is made before it flies in). */
    private static boolean saying(View view, String text) {
        // Exact match with no visibility check, because a barrage line exists before it flies in.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (saying(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The room screen, resumed: the app's activity callbacks (after the privacy consent) track it as the current one. */
    private AudioRoomActivity enter(String liveId) throws Exception {
        AudioRoomActivity room = session.enter(liveId);
        // Registered by hand so dialogs that ask for the current activity find the room.
        ActivityTracker.INSTANCE.register(room);
        return room;
    }

    /** Kai, owner of Night Talk, challenges Lina's room; her screen's dialog accepts. */
    private RoomSession.RemoteUser startPk() throws Exception {
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        // Room 1700002 challenges 1700001, and the accept button must say the challenge text
        // before it is tapped.
        kai.send(2011, String.format(MATCH, "1700002", "1700001", "1700002"));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
        TextView accept = ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept);
        assertEquals("接受挑战", accept.getText().toString());
        RoomSession.tap(accept);
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("start_pk")));
        return kai;
    }

    private static String pkId(RoomSession.RemoteUser user) throws InterruptedException {
        // Waits again so pkId can run before the push has arrived.
        RoomSession.await(() -> user.pushes.stream().anyMatch(p -> p.contains("start_pk")));
        // Captures the characters up to the next quote after "pk_id" in the first "start_pk" push.
        Matcher m = Pattern.compile("\"pk_id\":\"([^\"]+)\"").matcher(user.pushes.stream().filter(p -> p.contains("start_pk")).findFirst().get());
        assertTrue(m.find());
        return m.group(1);
    }

    private static View find(View view, String text) {
        // Only visible TextViews with the exact text match; the first in depth-first order is
        // returned, or null.
        if (view instanceof TextView && RoomRedPacketTest.visible(view) && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
