/*
 * Sets RecyclerView item offsets so that items in a grid of spanCount columns are separated by
 * gaps, while the outer edges of the grid get none. getItemOffsets sorts the child's adapter
 * position with the row and column helpers. It gives each inner side half the spacing, so two
 * neighbouring items together make one full gap.
 */
package com.galleza.common.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.util.DensityUtils;

/**
 * 为GridLayoutManager创建的Item ItemDecoration。
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * @param spanCount         列数
     * @param horizontalSpacing 横间距
     * @param verticalSpacing   竖间距
     */
    public GridItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        // The spacing arguments are taken as dp and stored as pixels for use in getItemOffsets.
        this.horizontalSpacing = DensityUtils.dp2px(horizontalSpacing);
        this.verticalSpacing = DensityUtils.dp2px(verticalSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter.getItemCount();
        // The tests below use this adapter position divided or taken modulo by spanCount, so they
        // treat every item as taking exactly one span.
        int childAdapterPosition = parent.getChildAdapterPosition(view);

        if (isFirstRow(childAdapterPosition)) {
            outRect.top = 0;
        } else {
            outRect.top = verticalSpacing / 2;
        }

        if (isFirstColumn(childAdapterPosition)) {
            outRect.left = 0;
        } else {
            outRect.left = horizontalSpacing / 2;
        }

        if (isLastRow(childAdapterPosition, itemCount)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = verticalSpacing / 2;
        }

        if (isLastColumn(childAdapterPosition)) {
            outRect.right = 0;
        } else {
            outRect.right = horizontalSpacing / 2;
        }

    }

    private boolean isLastRow(int childPosition, int itemCount) {
        // Example: spanCount 3 and itemCount 7 give 3 rows. The last row covers positions 6 to 8,
        // so only position 6 gets no bottom offset.
        int rowCount = getRowCount(itemCount);

        int start = (rowCount - 1) * spanCount;
        int end = start + spanCount;
        return start <= childPosition && childPosition < end;
    }

    private boolean isLastColumn(int position) {
        return (position + 1) % spanCount == 0;
    }

    private boolean isFirstRow(int position) {
        return position < spanCount;
    }

    private boolean isFirstColumn(int position) {
        return position % spanCount == 0;
    }

    /**
     * 根据item的个数获得一共有几行
     */
    private int getRowCount(int itemCount) {
        // Rounds the division up: 7 items in 3 columns are 2 full rows plus 1 partial row, so 3
        // rows.
        return itemCount / spanCount + (itemCount % spanCount == 0 ? 0 : 1);
    }
}
