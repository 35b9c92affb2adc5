/*
 * Checks that GiftWallDelegate shows backpack gifts when the backpack list begins with a prop, an
 * item with a count but no gift. The wall is built the way a room builds it and set as an
 * activity's content, then given the backpack. The test passes if the view with id
 * packers_wall_container_default_llyt becomes GONE.
 */
package com.cyvozo.gift.giftwall.delegate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GiftWallDelegateTest {

    @After
    public void tearDown() {
        // Shutting Fresco down after the test lets later tests initialise it again from scratch.
        Fresco.shutDown();
    }

    @Test
    public void aBackpackWithAPropBeforeItsGiftsShowsTheGifts() {
        // A fresh Fresco is set up because the wall's cells cannot be created without an
        // initialised Fresco.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the wall's cells are drawee views
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The builder's result is cast to GiftWallDelegate so that setPackersData can be called on
        // it.
        GiftWallDelegate wall = (GiftWallDelegate) new GiftWallDelegate.Builder(activity)
                .setWidthDivisor(4).setHeightDivisor(2) // as a room sets up its wall
                .setTopMargin(R.drawable.indicator_giftwall_selector).setBottomMargin(R.color.business_giftwall_item_color)
                .setSliderMode(R.color.business_giftwall_color).setTabKey("wall").build();
        activity.setContentView(wall);
        PackersListModel backpack = new PackersListModel();
        // gift is left unset, so this entry is the prop.
        PackersListModel.ItemListBean prop = new PackersListModel.ItemListBean(); // a prop: no gift
        prop.count = 1;
        PackersListModel.ItemListBean rose = new PackersListModel.ItemListBean();
        rose.gift = new GiftModel();
        rose.gift.id = 1;
        rose.gift.name = "Rose";
        rose.count = 3;
        // The prop comes first, so the wall must skip past an item without a gift before reaching
        // the rose.
        backpack.item_list = Arrays.asList(prop, rose);
        // The assertion is made right after this call with no looper idling, so the visibility
        // change must happen synchronously within setPackersData.
        wall.setPackersData(backpack);
        assertEquals(View.GONE, wall.findViewById(R.id.packers_wall_container_default_llyt).getVisibility());
    }
}
