/*
 * Adds top spacing to each feed item: 5 dp above adapter position 0 and the constructor's pixel
 * value above every other item. No side or bottom offsets are set.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class HomeFeedViewDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;

    public HomeFeedViewDecoration(int topSpacing) {
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // A view with no adapter position (-1) falls into the else branch and gets the regular
        // spacing.
        int position = parent.getChildAdapterPosition(view);

        if (position == 0) {
            outRect.top = DensityUtil.dpToPx(ContextUtils.getContext(), 5.0F);
        } else {
            outRect.top = topSpacing;
        }
    }
}
