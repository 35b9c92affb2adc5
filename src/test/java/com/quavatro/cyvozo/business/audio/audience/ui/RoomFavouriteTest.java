package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.room.MineRoomsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Rooms;

/**
 * Mei stays in Kai's room; the server offers her to favourite it in the chat; her tap on the line favourites
 * it on the server; her rooms (as Mine opens them) list it on the favourites' tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomFavouriteTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100003);
        // the stay after which the offer comes, shortened
        session.server.state.seed.getAsJsonObject("room_extras").getAsJsonObject("favourite_prompt").addProperty("after", 1);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aGuestWhoStaysFavouritesTheRoomFromTheChatAndFindsItInHerRooms() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View chat = room.findViewById(R.id.room_chatter_recycler_view);
        RoomSession.await(() -> text(chat, "收藏") != null);
        RoomSession.tap(text(chat, "收藏"));
        RoomSession.await(() -> Rooms.room(session.server.state, "1700002").favourites.contains(100003L));

        MineRoomsActivity.Launcher.start(room);
        MineRoomsActivity rooms = session.open(MineRoomsActivity.class);
        ViewPager pages = rooms.findViewById(R.id.view_pager);
        pages.setCurrentItem(1); // the favourites' tab
        RoomSession.idle();
        RoomSession.await(() -> text(pages, "Night Talk") != null);
    }

    private static View text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
