/*
 * Linear layout manager whose smooth scrolling runs at an adjustable pace. smoothScrollToPosition
 * builds a LinearSmoothScroller that divides the current scrollSpeed by screen density to get
 * milliseconds per pixel. updateScrollSpeedFromDensity and setScrollFactor set scrollSpeed to
 * density times a factor, so the density cancels and the factor becomes the time per pixel.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;

/**
 * 对LinearLayoutManager进行改造，实现速度的控制
 */

public class ScrollSpeedLinearLayoutManger extends SafeLinearLayoutManager {

    private Context context;

    /**
     * Until a setter runs, this gives 0.03 / density ms per pixel, for example 0.01 at density 3.
     */
    private float scrollSpeed = 0.03f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollSpeedLinearLayoutManger(Context context, int orientation,
            boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: with scrollSpeed = density * 0.2 at density 3 this is
                // 0.6 / 3 = 0.2, so a 1000 px scroll takes about 200 ms.
                return scrollSpeed / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        // A NO_POSITION target is set on the scroller but never started, so the call does nothing.
        if (position != RecyclerView.NO_POSITION) {
            startSmoothScroll(linearSmoothScroller);
        }
    }

    public void updateScrollSpeedFromDensity(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The density cancels in calculateSpeedPerPixel, leaving 0.2 ms per pixel on any screen.
        scrollSpeed = metrics.density * 0.2f;
    }

    public void setScrollFactor(Float scrollFactor){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same scheme with a caller factor, which becomes the per-pixel time in ms. A null Float
        // fails on unboxing.
        scrollSpeed = metrics.density * scrollFactor;
    }

}
