/*
 * Makes an AppBarLayout fling follow the direction of the most recent nested pre-scroll, not the
 * sign of the fling velocity. Each pre-scroll first runs the stock behavior and then records
 * whether dy was positive. A later fling reads that flag and flips velocityY to match it. For a
 * RecyclerView target with negative velocity, the fling is also marked consumed when the list's
 * first visible row sits past adapter position 1. The result then goes to the stock fling
 * handling.
 */
package com.quavatro.cyvozo.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class InkeCustomAppBarBehavir extends AppBarLayout.Behavior {
    /**
     * Written by every pre-scroll and read by the next fling; it is false until the first
     * pre-scroll arrives.
     */
    private boolean scrollingUp;

    public InkeCustomAppBarBehavir() {
    }

    public InkeCustomAppBarBehavir(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return this.handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        // Align the fling direction with the direction of the last pre-scroll
        if ((velocityY > 0 && !scrollingUp) || (velocityY < 0 && scrollingUp)) {
            // Example: velocityY 500 after a pre-scroll with dy -10 (scrollingUp false) becomes
            // -500, while a velocity of 0 passes through unchanged.
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            // The first laid-out child is taken as the top visible row, so its adapter position
            // shows how far the list has scrolled.
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Example: a first visible row at position 5 gives consumed true, while position 0 or
            // 1 gives false, whatever value the caller passed in.
            consumed = childAdapterPosition > 1;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        this.handleNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // The flag is set after the stock behavior has moved the bar, and a dy of 0 counts as not
        // scrolling up.
        scrollingUp = dy > 0;
    }
}
