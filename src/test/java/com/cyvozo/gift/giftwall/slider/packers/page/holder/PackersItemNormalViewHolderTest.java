/*
 * Inflates the holder's layout under Robolectric, binds a PackersModel that sets only the item
 * type name, and checks the title text and that the subtitle is hidden.
 */
package com.cyvozo.gift.giftwall.slider.packers.page.holder;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A backpack cell shows the item's type and name, and hides an empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class PackersItemNormalViewHolderTest {

    @Test
    public void showsTypeAndHidesEmptyName() {
        // Passing a FrameLayout root with attachToRoot false gives the inflated view layout params
        // from that root without adding the view to it.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(
                PackersItemNormalViewHolder.layoutId, new FrameLayout(RuntimeEnvironment.getApplication()), false);
        // Only item_type_name is set; every other field keeps its default, which is the empty case
        // the subtitle check relies on.
        PackersModel model = new PackersModel();
        model.setItem_type_name("Frame");

        // bindData takes the model and a position, here 0.
        new PackersItemNormalViewHolder(view).bindData(model, 0);

        TextView title = view.findViewById(R.id.txt_packers_title);
        assertEquals("Frame", title.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.txt_packers_subtitle).getVisibility());
    }
}
