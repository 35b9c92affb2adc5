/*
 * Item spacing for a grid whose rows are counted as two items wide. Every item gets left spacing,
 * and every item outside the first row also gets top spacing.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HomeRecViewDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public HomeRecViewDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The span count is fixed at 2, whatever the layout manager uses. Positions 0 and 1 are
        // row 1 and get no top gap, while position 2 is row 2 and gets one.
        if (!isFirstRow(parent, position, 2)) {
            outRect.top = spacing;
        }
        outRect.left = spacing;
    }

    private boolean isFirstRow(RecyclerView parent, int position, int spanCount) {
        // With a layout manager that is not a grid, no item counts as first row, so every item
        // gets top spacing.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return false;
        }
        return getRow(position, spanCount) == 1;
    }

    private int getRow(int position, int spanCount) {
        return position / spanCount + 1;
    }
}
