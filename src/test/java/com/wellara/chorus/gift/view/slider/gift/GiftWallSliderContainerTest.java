/*
 * Checks that when a gift wall's list is replaced by a shorter one while a page past its new end
 * is shown, the wall falls back to the new last page. A wall is built in a plain Robolectric
 * activity, filled with twelve gifts and moved to index 4, then refilled with eight gifts. The
 * main looper is idled after each step so that queued layout and pager work has run before the
 * next step.
 */
package com.wellara.chorus.gift.view.slider.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.wellara.chorus.gift.config.GiftPageConfig;
import com.wellara.chorus.gift.model.GiftModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftWallSliderContainerTest {

    @Before
    public void setUp() {
        // Shutting Fresco down first means an initialization left behind by an earlier test does
        // not clash with this one, and SoLoader is put in test mode before Fresco.initialize runs.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the gift cells are drawee views
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    /**
     * Builds gifts with ids 1 to count, each half a page wide and a full page high, so 12 gifts
     * fill 6 pages and 8 gifts fill 4.
     */
    private static List<GiftModel> gifts(int count) {
        List<GiftModel> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            GiftModel gift = new GiftModel();
            gift.id = i;
            gift.name = "Gift " + i;
            gift.widthRate = 0.5; // two gifts a page
            gift.heightRate = 1;
            list.add(gift);
        }
        return list;
    }

    @Test
    public void aGiftListShrunkBelowTheShownPageShowsItsNewLastPage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GiftPageConfig style = new GiftPageConfig();
        style.pagerHeight = 400;
        GiftWallSliderContainer wall = new GiftWallSliderContainer(activity, style, new GiftSelectListener() {
            @Override
            public void onGiftSelected(GiftModel gift, boolean selected) {
            }

            @Override
            public void onGiftPageSelected() {
            }
        }, (byte) 0);
        activity.setContentView(wall);
        wall.setGiftList(gifts(12), -1); // six pages
        shadowOf(Looper.getMainLooper()).idle();
        // Index 4 is the fifth of six pages, and it lies past the last index, 3, of the four-page
        // list set below.
        wall.pager.setCurrentItem(4, false); // swiped to the fifth page
        shadowOf(Looper.getMainLooper()).idle();

        wall.setGiftList(gifts(8), -1); // the wall's gifts now fill four pages
        shadowOf(Looper.getMainLooper()).idle();

        // Eight gifts at two a page give page indexes 0 to 3, so the shown page must drop from 4
        // to 3 rather than stay out of range.
        assertEquals(3, wall.getCurrentPage());
    }
}
