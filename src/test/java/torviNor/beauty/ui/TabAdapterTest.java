/*
 * Checks under Robolectric that a freshly built TabAdapter puts no rows on screen: the list is
 * measured and laid out by hand, then its children are counted.
 */
package torviNor.beauty.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torviNor.beauty.model.BeautyItem;

/** The beauty window's tab list. */
@RunWith(RobolectricTestRunner.class)
public class TabAdapterTest {

    @Test
    public void tabWithNoItemsShowsAnEmptyList() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new TabAdapter() {
            // Selection is ignored, since no row exists to be picked.
            @Override
            public void onItemSelected(BeautyItem item, int position, boolean isReselected) {
            }
        });

        // RecyclerView adds child views only during layout, so it needs an exact 400 by 400
        // measure and layout before counting. Without that step the count would be 0 whatever the
        // adapter held.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);

        assertEquals(0, list.getChildCount());
    }
}
