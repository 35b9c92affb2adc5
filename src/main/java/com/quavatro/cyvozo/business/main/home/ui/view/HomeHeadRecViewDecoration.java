/*
 * Spaces a three-column grid. The column comes from position modulo 3 and the row from position
 * divided by 3. The horizontal gap is split in halves between neighbours, and each item gets
 * bottomSpacing below it, except last-row items, which get 5 dp. Every helper returns false unless
 * the RecyclerView uses a GridLayoutManager, which leaves zero side offsets and the regular bottom
 * spacing.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class HomeHeadRecViewDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int bottomSpacing;

    public HomeHeadRecViewDecoration(int spacing, int bottomSpacing) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);

        // Fixed at 3 rather than read from the layout manager. It must match the 3-span grid in
        // HomeHeadRecommendView, and it assumes each item takes one column.
        int spanCount = 3;
        int allItemCount = parent.getAdapter().getItemCount();

        int left = 0;
        int right = 0;

        // With spacing 12, position 0 gets 0 left and 6 right, position 1 gets 6 and 6, and
        // position 2 gets 6 and 0, so each gap adds up to 12. An odd spacing loses a pixel to
        // integer halving.
        if (isFirstColumn(parent, childAdapterPosition, spanCount)) {
            left = 0;
            right = spacing / 2;
        } else if (isSecondColumn(parent, childAdapterPosition, spanCount)) {
            left = spacing / 2;
            right = spacing / 2;
        } else if (isLastColumn(parent, childAdapterPosition, spanCount)) {
            left = spacing / 2;
            right = 0;
        }


        // With 7 items there are 3 rows, so only position 6 counts as the last row. Positions 3 to
        // 5 keep bottomSpacing.
        if (isLastRow(parent, childAdapterPosition, spanCount, allItemCount)) {
            outRect.set(left, 0, right, DensityUtil.dpToPx(ContextUtils.getAppContext(), 5.0F));
        } else {
            outRect.set(left, 0, right, bottomSpacing);
        }
    }

    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount) {
        boolean isFirstColumn = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (pos % spanCount == 0) {
                isFirstColumn = true;
            }
        }
        return isFirstColumn;
    }

    private boolean isSecondColumn(RecyclerView parent, int pos, int spanCount) {
        boolean isSecondColumn = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (pos % spanCount == 1) {
                isSecondColumn = true;
            }
        }
        return isSecondColumn;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount) {
        boolean isLastColumn = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                isLastColumn = true;
            }
        }
        return isLastColumn;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean isLastRow = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Ceiling division: 7 items give 3 rows and 6 items give 2.
            int rowCount = childCount % spanCount == 0 ? childCount / spanCount
                    : childCount / spanCount + 1;
            if (rowCount == pos / spanCount + 1) {
                isLastRow = true;
            }
        }
        return isLastRow;
    }

}
