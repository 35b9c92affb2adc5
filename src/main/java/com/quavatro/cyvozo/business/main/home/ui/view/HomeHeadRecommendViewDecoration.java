/*
 * Item decoration for a grid RecyclerView. It gives each cell horizontal offsets from a per-column
 * share of spare screen width, a top gap on the first row, and a bottom gap on every row but the
 * last unless includeBottom is set. getItemOffsets stores the span count and context in fields
 * first, because getRemainingSpace and getItemSize read both. getRemainingSpace may also resize
 * the child to a square of the computed item size. onDraw paints spacing-wide strips below and to
 * the right of each child when a divider paint is set, and the screen width used is the shorter
 * display side.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class HomeHeadRecommendViewDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int spacing;
    private boolean includeEdge;
    private boolean includeBottom;
    private int topSpacing;
    private Paint dividerPaint;

    int spanCount;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Layout position, not adapter position, so offsets follow the current layout.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        spanCount = getSpanCount(parent);
        context = parent.getContext();

        int itemCount = parent.getAdapter().getItemCount();

        int width = getRemainingSpace(view);
        int leftPadding = includeEdge ? spacing : 0;
        int itemWidth = width / spanCount;
        // Needs at least two columns, since it divides by spanCount - 1.
        int columnSpan = (width - 2 * leftPadding) / (spanCount - 1);
        // Example with spanCount 3, no edge and width 300: itemWidth 100 and columnSpan 150.
        // Position 4 (column 1) gets left 50 and right 50, column 0 gets 0 and 100, and column 2
        // gets 100 and 0.
        int leftOffset = leftPadding + position % spanCount * (columnSpan - itemWidth);
        int rightOffset = itemWidth - leftOffset;
        // The top gap applies only to the first row and only when topSpacing is positive. The
        // bottom gap is dropped only on the last row when includeBottom is false.
        outRect.set(
                leftOffset,
                topSpacing > 0 && isFirstRow(parent, position, spanCount, itemCount) ? topSpacing : 0,
                rightOffset,
                includeBottom || !isLastRow(parent, position, spanCount, itemCount) ? spacing : 0);

    }

    /**
     * 剩余的空间
     */
    private int getRemainingSpace(View view) {
        int width = view.getLayoutParams().width;
        int height = view.getLayoutParams().height;
        int screenWidth;
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
            screenWidth = context.getResources().getDisplayMetrics().heightPixels;
        else
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int remainingSpace = screenWidth - width * spanCount;
        // A negative size means MATCH_PARENT or WRAP_CONTENT, so the cell is forced to a square of
        // getItemSize. With a 1080 px shorter side, no edge and 3 columns, that is 320 px each,
        // leaving 1080 - 960 = 120.
        if (height < 0 || width < 0) {
            // 指定是无大小，重新计算动态宽度
            remainingSpace = screenWidth - getItemSize() * spanCount;
            view.getLayoutParams().width = getItemSize();
            view.getLayoutParams().height = getItemSize();
        } else if (includeEdge) {
            // Fixed sizes are kept only when their leftover width exceeds the gaps between
            // columns. Otherwise the cell is resized as above.
            if (remainingSpace > (spanCount - 1) * spacing) {
            } else {
                remainingSpace = screenWidth - getItemSize() * spanCount; // 重新计算动态宽度
                view.getLayoutParams().width = getItemSize();
                view.getLayoutParams().height = getItemSize();
            }
        }
        return remainingSpace;
    }

    private int getItemSize() {
        int size = 0;
        try {
            int screenWidth;
            if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
                screenWidth = context.getResources().getDisplayMetrics().heightPixels;
            else
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            // Splits the shorter display side among the columns, after removing both edge gaps
            // when includeEdge is set, and takes 40 px off. Any exception leaves the size at 0.
            size = (screenWidth - (includeEdge ? 2 * spacing : 0)) / spanCount - 40;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawDividers(c, parent);
    }

    /**
     * For each child, draws one strip spacing high under its bottom margin and one strip spacing
     * wide past its right margin, the latter reaching spacing below the child.
     */
    private void drawDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int pLeft = child.getLeft();
            final int pRight = child.getRight();
            final int pTop = child.getBottom() + params.bottomMargin;
            final int pBottom = pTop + spacing;

            final int cTop = child.getTop();
            final int cBottom = child.getBottom() + spacing;
            final int cLeft = child
                    .getRight() + params.rightMargin;
            final int cRight = cLeft + spacing;

            if (dividerPaint != null) {
                c.drawRect(pLeft, pTop, pRight, pBottom, dividerPaint);

                c.drawRect(cLeft, cTop, cRight, cBottom, dividerPaint);
            }

        }
    }

    /**
     * Rounds the item count up to whole rows. With 7 items in 3 columns there are 3 rows, so
     * position 6 is last and position 5 is not. Any layout manager other than GridLayoutManager
     * yields false.
     */
    private boolean isLastRow(RecyclerView parent, int position, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (itemCount % spanCount != 0) {
                itemCount = itemCount / spanCount + 1;
            } else {
                itemCount = itemCount / spanCount;
            }
            return itemCount == position / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        }
        return false;
    }

    private boolean isFirstRow(RecyclerView parent, int position, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // True exactly for positions below spanCount; other layout managers yield false.
            return position / spanCount + 1 == 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        }
        return false;
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 when the layout manager is neither grid type.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
