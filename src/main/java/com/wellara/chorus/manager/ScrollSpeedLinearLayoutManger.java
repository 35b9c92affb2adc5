/*
 * Layout manager whose smooth scrolling runs at a speed set by speedFactor. smoothScrollToPosition
 * builds a LinearSmoothScroller that asks this manager for the scroll direction and takes its time
 * per pixel from speedFactor.
 */
package com.wellara.chorus.manager;

import android.content.Context;
import android.graphics.PointF;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;

public class ScrollSpeedLinearLayoutManger extends SafeLinearLayoutManager {

    public Context context;
    /**
     * Milliseconds per density-independent pixel. At density 3 the default gives 0.03 / 3 = 0.01
     * ms per pixel, so 1000 pixels take about 10 ms.
     */
    public float speedFactor = 0.03f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            //This controls the direction in which smoothScroll looks for your view
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLinearLayoutManger.this
                    .computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by density keeps the speed the same in dp across screens.
                return speedFactor / displayMetrics.density;
            }

        };

        smoothScroller.setTargetPosition(position);//设置要滑动到的位置，
        // A position of -1 (RecyclerView.NO_POSITION) starts no scroll, so the request is dropped.
        if (position != -1) {
            startSmoothScroll(smoothScroller);
        }


    }


}
