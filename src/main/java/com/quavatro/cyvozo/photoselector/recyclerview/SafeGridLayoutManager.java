/*
 * Grid layout manager that turns off predictive item animations. It also catches exceptions thrown
 * while laying out children or scrolling vertically, printing them instead of letting them
 * propagate.
 */
package com.quavatro.cyvozo.photoselector.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 捕获布局和滚动时抛出的异常，并关闭预测动画
 */

public class SafeGridLayoutManager extends GridLayoutManager {

    private double scale = 1.0;

    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SafeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * A caught exception leaves this layout pass unfinished, and the printed stack trace is the
     * only record of it.
     */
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
            int delta = super.scrollVerticallyBy(dy, recycler, state);
            // If super scrolled the full requested distance, dy itself is returned. Otherwise the
            // shorter consumed distance comes back: dy 40 at the list end consuming 25 returns 25,
            // which tells RecyclerView the edge was hit.
            if (delta == (int) (scale * dy)) {
                return dy;
            }
            return delta;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
