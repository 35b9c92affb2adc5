package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.normalcontributor.activity.GiftContributorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GiftsPay;

/**
 * Gifts and contribution lists in Kai's room, entered by Lina through the stand-in server. J-GIFT-1: the wall opens on
 * the room's host as receiver; a Heart sent to him costs 10 diamonds, which the wall shows, and goes to Kai's income and
 * the room's lists. J-RANK-2 and J-RANK-1: the room's top three open its contribution lists, where the day's love
 * list ranks Lina first with what she sent, and her own row says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftWallTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() {
        session.close();
        FloatingViewManager.get().release(); // the room left floating when its screen closed
        UserManager.getInstance().logout();
    }

    @Test
    public void aGiftToTheHostIsPaidForAndCountsForTheRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        room.findViewById(R.id.img_like).performClick();
        View wall = room.findViewById(R.id.giftwall_delegate);
        RoomSession.await(() -> text(wall, "Heart") != null && text(wall, "房主") != null);
        text(wall, "房主").performClick();
        text(wall, "Heart").performClick();
        room.findViewById(R.id.btn_gift_send).performClick();

        TextView balance = room.findViewById(R.id.txt_account_balance);
        RoomSession.await(() -> "510".equals(balance.getText().toString()));
        assertEquals(510, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
        assertEquals(3410, GiftsPay.accounts.get(100002L).get("black_diamond").getAsInt());
        JsonObject sent = GiftsPay.contributions.get(GiftsPay.contributions.size() - 1);
        assertEquals("{\"live_id\":\"1700002\",\"from\":100001,\"to\":100002,\"gold\":10}", without(sent, "time").toString());
    }

    @Test
    public void theTopThreeOpenTheRoomsLists() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        room.findViewById(R.id.user_gift_enter).performClick();
        Intent lists = shadowOf(session.app).peekNextStartedActivity();
        assertEquals(GiftContributorActivity.class.getName(), lists.getComponent().getClassName());
        GiftContributorActivity contributors = session.open(GiftContributorActivity.class);
        View page = contributors.findViewById(R.id.gift_viewpager);
        RoomSession.await(() -> text(page, "Lina") != null);
        assertTrue(text(page, "520") != null); // Lina's gift of today, the day list being the first
        // her own row: first on the list
        RoomSession.await(() -> contributors.findViewById(R.id.rankingTv) != null && contributors.findViewById(R.id.rankingTv).isShown());
        assertEquals("1", ((TextView) contributors.findViewById(R.id.rankingTv)).getText().toString());
        assertEquals("520", ((TextView) contributors.findViewById(R.id.heartNumberIv)).getText().toString());
    }

    private static JsonObject without(JsonObject object, String key) {
        JsonObject copy = object.deepCopy();
        copy.remove(key);
        return copy;
    }

    /** The shown view whose text is this, or its nearest clickable parent. */
    private static View text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
