/*
 * Signs in as LINA and adds one followed user to the server's state. It hosts MineFragment in a
 * bare FragmentActivity and checks the counts, name, id, cover colour and skill card shown, plus
 * the rounding of large counts. It also checks the web pages that the level and events rows start.
 * Shown values come from the server, so each check first waits for its text.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.MEI;
import static com.quavatro.cyvozo.business.user.SignedIn.text;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.user.skill.widget.SkillCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/**
 * The Me tab through the stand-in server: its first content, the user, the counts and the skill card, and
 * the web pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private Server server;
    private ActivityController<FragmentActivity> controller;
    private View mine;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
        server.state.follows(LINA).add(MEI); // one more followed than the seed: the count is the server's
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        MineFragment fragment = new MineFragment();
        // commitNow attaches the fragment synchronously, so requireView already returns its view.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        mine = fragment.requireView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void showsTheUserHerCountsAndHerSkillCard() throws Exception {
        // Two followed: the seeded one plus MEI, added in setUp.
        waitFor(() -> text(mine.findViewById(R.id.followNum)).equals("2"));
        assertEquals("2", text(mine.findViewById(R.id.fansNum)));
        assertEquals("1", text(mine.findViewById(R.id.groupNum))); // the Night Talk Club
        waitFor(() -> text(mine.findViewById(R.id.user_name)).equals("Lina"));
        assertEquals("K遇号：100001", text(mine.findViewById(R.id.user_id)));
        // The expected colour is read from the female overlay drawable rather than written as a
        // number.
        GradientDrawable female = (GradientDrawable) controller.get().getDrawable(R.drawable.mine_cover_overlay_female);
        GradientDrawable cover = (GradientDrawable) mine.findViewById(R.id.cover_overlay).getBackground();
        assertEquals(female.getColor().getDefaultColor(), cover.getColor().getDefaultColor()); // gender 0, as on her profile
        SkillCardView card = mine.findViewById(R.id.user_skill_card);
        assertEquals(View.VISIBLE, card.getVisibility()); // her approved card
        // With the card shown, the entry for adding a card stays hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.skill_card_add).getVisibility());
    }

    @Test
    public void aCountInTenThousandsIsRoundedHalfUp() throws Exception {
        // Adds ids from 900001 upward until the set holds 11500. The loop tests size, so it ends
        // at exactly 11500 whichever adds were new.
        for (long id = 900001; server.state.follows(LINA).size() < 11500; id++) server.state.follows(LINA).add(id);
        controller.pause().resume(); // the counts are fetched again on return
        // 11500 / 10000 = 1.15, and one decimal rounded half up gives 1.2.
        waitFor(() -> text(mine.findViewById(R.id.followNum)).equals("1.2W")); // 1.15W, half up
    }

    @Test
    public void levelAndEventsOpenTheirWebPages() throws Exception {
        waitFor(() -> text(mine.findViewById(R.id.user_name)).equals("Lina"));
        mine.findViewById(R.id.item_level).performClick();
        // getNextStartedActivity takes this click's intent off the queue, so the events click
        // below is read on its own.
        Intent level = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(level);
        assertEquals(InKeWebActivity.class.getName(), level.getComponent().getClassName());
        // The extras are compared in their string form, which must hold the level page's URL.
        assertTrue(String.valueOf(level.getExtras()), String.valueOf(level.getExtras()).contains(H5Url.USER_LEVEL.getUrl()));

        SignedIn.pause();
        mine.findViewById(R.id.item_event).performClick();
        Intent events = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(String.valueOf(events.getExtras()), String.valueOf(events.getExtras()).contains(H5Url.EVENT_CENTER.getUrl()));
    }
}
