/*
 * A LinearLayoutManager that prints and swallows any exception from layout or vertical scrolling
 * instead of letting it propagate, and turns off predictive item animations. A failed scroll
 * reports 0 pixels consumed, so RecyclerView treats the list as not having moved.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SafeLinearLayoutManager extends LinearLayoutManager {
    private double scaleFactor = 1;

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }


    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SafeLinearLayoutManager(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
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
            // With scaleFactor at 1, a fully consumed scroll returns dy itself, while a partial
            // one, such as 12 of 30 px at the list end, returns 12.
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
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
