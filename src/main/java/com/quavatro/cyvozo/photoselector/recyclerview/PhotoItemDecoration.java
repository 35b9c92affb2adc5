/*
 * Adds spacing around photo grid cells. The constructor converts 1dp to pixels once.
 * getItemOffsets uses each item's column to decide which sides get that spacing, so the outer left
 * and right edges stay flush.
 */
package com.quavatro.cyvozo.photoselector.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PhotoItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private RecyclerView.Adapter adapter;

    public PhotoItemDecoration(int spanCount, RecyclerView.Adapter adapter, Context context) {
        this.spanCount = spanCount;
        this.spacing = dpToPx(context, 1);
        this.adapter = adapter;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 1dp gives (int) (2.75 + 0.5) = 3.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (adapter == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // Positions outside the adapter's range, such as -1 for a view not tied to an adapter
        // item, leave the offsets as RecyclerView passed them.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        // With spanCount 3, position 4 is column 1, a middle cell, so it gets spacing on both
        // sides. With spanCount 1 every item is column 0.
        int column = position % spanCount;
        if (column == 0) {
            outRect.left = 0;
            outRect.right = spacing;
        } else if (column == spanCount - 1) {
            outRect.left = spacing;
            outRect.right = 0;
        } else {
            outRect.left = spacing;
            outRect.right = spacing;
        }
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
