package com.quavatro.cyvozo.business.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeHeadAndFootBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home lists put their load-more and spacer footers after the content rows: footers get their
 * own view types (from 200000 on) and no data, and the content keeps its rows and types.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHeadAndFootBaseAdapterTest {

    @Test
    public void footersFollowContentWithTheirOwnViewTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeHeadAndFootBaseAdapter adapter = new HomeHeadAndFootBaseAdapter(activity) {
            @Override
            public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
                return new BaseRecycleViewHolder(new View(activity));
            }
        };
        ListItem first = new ListItem(2, "room A");
        ListItem second = new ListItem(5, "room B");
        List<ListItem> rows = new ArrayList<>();
        rows.add(first);
        rows.add(second);
        adapter.setItems(rows);
        View loadMore = new View(activity);
        View spacer = new View(activity);
        adapter.addFooterView(loadMore);
        adapter.addFooterView(spacer);

        assertEquals(4, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(5, adapter.getItemViewType(1));
        assertEquals(200000, adapter.getItemViewType(2));
        assertEquals(200001, adapter.getItemViewType(3));
        assertSame(second, adapter.getItemAt(1));
        assertNull(adapter.getItemAt(3));

        // A footer's view type gives back the footer's own view, not a content holder.
        BaseRecycleViewHolder holder = adapter.createItemHolder(null, 200001);
        assertSame(spacer, holder.itemView);
    }
}
