/*
 * Builds a DividerItemDecoration from a default Builder and asks for the offsets of a bare View in
 * an empty RecyclerView. It expects only the bottom to be set, to the height of the theme's list
 * divider drawable.
 */
package com.quavatro.cyvozo.base.ui.recycleview.other;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A list with the default divider leaves a divider-high gap under each item. */
@RunWith(RobolectricTestRunner.class)
public class DividerItemDecorationTest {

    @Test
    public void defaultDividerLeavesGapUnderItem() {
        Context context = RuntimeEnvironment.getApplication();
        DividerItemDecoration decoration = new DividerItemDecoration(new DividerItemDecoration.Builder(context));
        Rect outRect = new Rect();
        decoration.getItemOffsets(outRect, new View(context), new RecyclerView(context), new RecyclerView.State());
        // The expected height comes from the theme's listDivider drawable, read independently of
        // the decoration.
        int dividerHeight = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider})
                .getDrawable(0).getIntrinsicHeight();
        // Rect takes left, top, right, bottom, so only the bottom offset is non-zero.
        assertEquals(new Rect(0, 0, 0, dividerHeight), outRect);
    }
}
