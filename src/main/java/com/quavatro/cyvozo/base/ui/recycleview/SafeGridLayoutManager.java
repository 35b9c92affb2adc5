/*
 * A GridLayoutManager that prints and swallows exceptions from layout and vertical scrolling, and
 * turns off predictive item animations. It adds first and last visible-position lookups that count
 * a partly shown edge item when enough of it shows. It holds the attached RecyclerView between
 * onAttachedToWindow and onDetachedFromWindow, and findLastFullyVisiblePosition uses it to measure
 * the last item against the list's usable bottom. The two Rect fields are reused scratch space
 * that each lookup overwrites.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.logger.AppLogger;

public class SafeGridLayoutManager extends GridLayoutManager {
    private RecyclerView recyclerView;
    private double scaleFactor = 1;
    /**
     * Minimum visible fraction, from 0 to 1, for an edge item to count as shown.
     */
    private float mVisibleThreshold = 0.8f;
    private final Rect visibleRect = new Rect();
    private final Rect parentRect = new Rect();
    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SafeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            int scrollRange = super.scrollVerticallyBy(dy, recycler, state);
            // With scaleFactor at 1, this returns dy when the full distance was consumed and
            // otherwise the smaller consumed amount, e.g. dy 40 with 15 consumed at the end
            // returns 15. After an exception, 0 reports that nothing scrolled.
            if (scrollRange == (int) (scaleFactor * dy)) {
                return dy;
            } else {
                return scrollRange;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    public int findFirstFullyVisiblePosition() {
        int pos = findFirstVisibleItemPosition();
        View view = findViewByPosition(pos);
        if (view != null) {
            view.getLocalVisibleRect(visibleRect);
            // Example: if 60 of 100 px show, the ratio is 0.6, which is below 0.8, so the first
            // completely visible position is used instead.
            float per = (visibleRect.height() * 1.0f) / view.getHeight();
            if (per < mVisibleThreshold) {
                return findFirstCompletelyVisibleItemPosition();
            } else {
                return pos;
            }
        } else {
            // When no laid-out view matches pos, the completely visible lookup decides.
            return findFirstCompletelyVisibleItemPosition();
        }
    }

    public int findLastFullyVisiblePosition() {
        int pos = findLastVisibleItemPosition();
        View view = findViewByPosition(pos);
        if (view != null) {
            view.getLocalVisibleRect(visibleRect);
            float per = (visibleRect.height() * 1.0f) / view.getHeight();
            if (recyclerView != null) {
                recyclerView.getLocalVisibleRect(parentRect);
                // While attached, the ratio is recomputed against the list's own visible rect, so
                // bottom padding is taken into account.
                per = computeVisibleRatio(view.getHeight());
            }
            AppLogger.log("曝光 计算：当前View可见比例为：" + per);
            if (per < mVisibleThreshold) {
                return findLastCompletelyVisibleItemPosition();
            } else {
                return pos;
            }
        } else {
            return findLastCompletelyVisibleItemPosition();
        }
    }

    private float computeVisibleRatio(int viewHeight) {
        int bottom = parentRect.bottom;
        // With clipToPadding, the bottom padding area hides items, so the usable bottom moves up
        // by that padding.
        if(recyclerView.getClipToPadding()) {
            bottom -= recyclerView.getPaddingBottom();
        }
        // 可见比例：item 顶部超出列表可见底边为0，完整可见为1，否则按可见高度计算
        if (visibleRect.top >= bottom) {
            return 0f;
        } else {
            // An item counts as fully shown only when its visible height equals its full height
            // and it ends above the usable bottom.
            if (visibleRect.height() == viewHeight && visibleRect.bottom <= bottom) {
                return 1f;
            } else {
                return (visibleRect.height() * 1.0f) / viewHeight;
            }
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView skips the extra pre-layout pass used to animate
        // disappearing items.
        return false;
    }

}
