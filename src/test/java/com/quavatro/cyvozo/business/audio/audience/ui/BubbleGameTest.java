package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.GiftsPay;

/**
 * The bubble game in Lina's room through the stand-in server. The room's entry opens the game; magic sticks
 * bought from its settings are paid from her wallet; a hit uses one and wins a gift, which her rewards list; hits beyond
 * her sticks open the headline sheet, which shows the sticks she lacks.
 * The rank lists her with what she won, the rules are the server's, and the entry's switch is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleGameTest {
    private RoomSession session;
    private AudioRoomActivity room;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
        room = session.enter("1700001");
        View entry = room.findViewById(R.id.game_enter);
        RoomSession.await(() -> RoomRedPacketTest.visible(entry));
        // The entry shows once the game lets her in, which may be before its config has come: the tap then only says
        // so ("还未拉取到打泡泡配置") and she taps again.
        RoomSession.await(() -> {
            if (room.findViewById(R.id.game_bubble) == null || !RoomRedPacketTest.visible(room.findViewById(R.id.game_bubble))) RoomSession.tap(entry);
            return room.findViewById(R.id.game_bubble) != null && RoomRedPacketTest.visible(room.findViewById(R.id.game_bubble));
        });
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void sticksBoughtThenAHitWinsAGift() throws Exception {
        buyAndHit();
        RoomSession.tap(room.findViewById(R.id.bubble_setting_entry));
        RoomSession.tap(room.findViewById(R.id.bubble_reward_entry));
        androidx.recyclerview.widget.RecyclerView rewards = room.findViewById(R.id.reward_view).findViewById(R.id.list);
        RoomSession.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void moreHitsThanSticksShowTheShortfallOnTheHeadlineSheet() throws Exception {
        buyAndHit(); // one stick left
        ((EditText) room.findViewById(R.id.bubble_combo_count)).setText("3");
        RoomSession.tap(room.findViewById(R.id.bubble_combo_start));
        RoomSession.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && "Gold: 480  Hammers short: 2".equals(
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.headline_gold)).getText().toString()));
    }

    @Test
    public void ranksRulesAndSettings() throws Exception {
        buyAndHit();
        RoomSession.tap(room.findViewById(R.id.bubble_rank_entry));
        RoomSession.await(() -> RoomRedPacketTest.shown(room.findViewById(R.id.bubble_rank), "Lina"));
        assertNotEquals("-", ((TextView) room.findViewById(R.id.bubble_rank).findViewById(R.id.rank_value)).getText().toString()); // what she won

        RoomSession.tap(room.findViewById(R.id.bubble_rank_back));
        RoomSession.tap(room.findViewById(R.id.bubble_setting_entry));
        RoomSession.tap(room.findViewById(R.id.bubble_rule));
        TextView rules = room.findViewById(R.id.rule_view).findViewById(R.id.tv_content);
        assertTrue(rules.getText().toString().startsWith("1. 每次打泡泡消耗1根魔法棒"));

        RoomSession.tap(room.findViewById(R.id.bubble_rule_back));
        ToggleButton show = room.findViewById(R.id.togglebtn_show);
        assertTrue(show.isChecked());
        show.setChecked(false);
        RoomSession.await(() -> ShadowToast.getLatestToast() != null && RoomRedPacketTest.shown(ShadowToast.getLatestToast().getView(), "打泡泡设置成功"));
    }

    /** Two sticks from the settings' magic-stick panel, then one hit. */
    private void buyAndHit() throws Exception {
        RoomSession.tap(room.findViewById(R.id.bubble_setting_entry));
        RoomSession.tap(room.findViewById(R.id.bubble_magic_stick));
        View sticks = room.findViewById(R.id.stick_view);
        assertTrue(RoomRedPacketTest.visible(sticks));
        ((EditText) sticks.findViewById(R.id.et_num)).setText("2");
        RoomSession.tap(sticks.findViewById(R.id.btn_buy_confirm));
        TextView hammers = room.findViewById(R.id.bubble_hammer_count);
        RoomSession.await(() -> "2".equals(hammers.getText().toString().trim()));
        assertEquals(480, GiftsPay.accounts.get(100001L).get("gold").getAsInt());

        RoomSession.tap(room.findViewById(R.id.bubble_stick_back));
        RoomSession.tap(room.findViewById(R.id.bubble_setting_back));
        ((EditText) room.findViewById(R.id.bubble_combo_count)).setText("1");
        RoomSession.tap(room.findViewById(R.id.bubble_combo_start));
        RoomSession.await(() -> "1".equals(hammers.getText().toString().trim()));
    }
}
