/*
 * Adds half-gap offsets around grid cells so neighbouring cells end up one full gap apart while
 * the outer edges of the grid get none. Gaps are given in dp and converted once to pixels using
 * the system display density. Rows and columns are worked out only from the adapter position and
 * the span count, so the offsets match the layout only when each item takes one span.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int verticalSpacing;
    private int horizontalSpacing;
    /**
     * Set once in a static initializer from the system resources, so all instances share the
     * density of the system display rather than of any particular context.
     */
    private static final float density;

    static {
        density = Resources.getSystem().getDisplayMetrics().density;
    }


    public GridSpaceDecoration(int spanCount, int hSpace, int vSpace) {
        this.spanCount = spanCount;
        horizontalSpacing = GridSpaceDecoration.toPx(hSpace);
        verticalSpacing = GridSpaceDecoration.toPx(vSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        int totalCount = parent.getAdapter().getItemCount();
        int itemPosition = parent.getChildAdapterPosition(itemView);
        // Each inner side gets half the gap, so two adjacent cells add up to one gap; with vSpace
        // 4dp at density 2, verticalSpacing is 8px and each inner edge gets 4px.
        if (isFirstRow(itemPosition)) {
            outRect.top = 0;
        } else {
            outRect.top = verticalSpacing / 2;
        }
        if (isFirstColumn(itemPosition)) {
            outRect.left = 0;
        } else {
            outRect.left = horizontalSpacing / 2;
        }
        if (isLastRow(itemPosition, totalCount)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = verticalSpacing / 2;
        }
        if (isLastColumn(itemPosition)) {
            outRect.right = 0;
        } else {
            outRect.right = horizontalSpacing / 2;
        }
    }

    /**
     * With 7 items in 3 spans, rowCount is 3, so lastRowIndex 2 covers positions 6 to 8 and of the
     * real items only position 6 counts as last row.
     */
    private boolean isLastRow(int index, int total) {
        int lastRowIndex = rowCount(total) - 1;
        int borderIndexLeft = lastRowIndex * spanCount;
        int borderIndexRight = (lastRowIndex + 1) * spanCount;
        if (borderIndexLeft <= index && index < borderIndexRight) {
            return true;
        }
        return false;
    }

    private boolean isLastColumn(int index) {
        return (index + 1) % spanCount == 0;
    }

    private boolean isFirstRow(int index) {
        return index < spanCount;
    }

    private boolean isFirstColumn(int index) {
        return index % spanCount == 0;
    }

    private int rowCount(int total) {
        // Ceiling division: 6 items with 3 spans give 2 rows, 7 items give 3.
        return total / spanCount + (total % spanCount == 0 ? 0 : 1);
    }

    public static int toPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2dp at density 2.75 is
        // 5.5 + 0.5, giving 6px.
        return (int) (dp * density + 0.5f);
    }
}
