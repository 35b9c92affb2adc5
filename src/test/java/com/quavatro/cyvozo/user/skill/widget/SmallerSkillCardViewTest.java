/*
 * Binds a SkillCardInfo holding one card, then an empty SkillCardInfo, to the same view. It then
 * checks that the pager's adapter reports zero pages, so nothing from the first bind is still
 * shown.
 */
package com.quavatro.cyvozo.user.skill.widget;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.CardInfo;
import com.quavatro.cyvozo.common.plugin.model.SkillCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The small skill card on a profile. */
@RunWith(RobolectricTestRunner.class)
public class SmallerSkillCardViewTest {

    @Test
    public void skillsWithoutCardsShowNoneOfThePreviousCards() {
        SmallerSkillCardView view = new SmallerSkillCardView(RuntimeEnvironment.getApplication());
        CardInfo card = new CardInfo();
        // Status 2 gives the first bind a card that the pager shows, so the later drop to zero is
        // meaningful.
        card.status = 2;
        SkillCardInfo withCard = new SkillCardInfo();
        withCard.setCardInfos(Collections.singletonList(card));
        view.bindCardInfo(withCard, 0, null);

        // No cards are set on this SkillCardInfo.
        view.bindCardInfo(new SkillCardInfo(), 0, null);

        ViewPager pager = view.findViewById(R.id.skill_view_pager);
        assertEquals(0, pager.getAdapter().getCount());
    }
}
