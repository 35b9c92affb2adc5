/*
 * Drives the guild entry of Lina's room through to the guild page. The test enters room 1700001,
 * waits for the entry button to show, taps it, then opens the started guild activity and searches
 * all text on its screen for the section counts and both room names.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.union.ui.RoomUnionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lina's room belongs to a guild, so her room shows the guild's entry; it opens the guild page with the
 * guild's rooms and players as the server holds them (two of each), the rooms listed by name.
 */
@RunWith(RobolectricTestRunner.class)
public class GuildPageTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        // Each test runs as user 100001, Lina.
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void theRoomsGuildEntryOpensTheGuildsRoomsAndPlayers() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        View entry = room.findViewById(R.id.btn_room_union_enter);
        // The entry's visibility changes only after the room has loaded, so the test waits instead
        // of checking at once.
        RoomSession.await(() -> entry.getVisibility() == View.VISIBLE);
        RoomSession.tap(entry);

        // peekNextStartedActivity leaves the intent queued, so session.open below can still take
        // it.
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        RoomUnionActivity guild = session.open(RoomUnionActivity.class);
        View page = guild.getWindow().getDecorView();
        // The counts are read from the page's own labels, so this passes only once both lists are
        // filled from the server.
        RoomSession.await(() -> texts(page).contains("Rooms (2)") && texts(page).contains("Players (2)"));
        RoomSession.await(() -> texts(page).contains("Lina's Evening Songs") && texts(page).contains("Night Talk"));
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a newline;
     * any other leaf view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
