/*
 * Scales fling velocities before RecyclerView handles them. fling multiplies each axis velocity by
 * the factor set through setFlingSpeedX or setFlingSpeedY, so a factor of 0.5 turns a 4000 px/s
 * fling into 2000.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FlingSpeedRecycleView extends RecyclerView {
    private double flingSpeedX = 1;
    private double flingSpeedY = 1;

    public FlingSpeedRecycleView(Context context) {
        super(context);
    }

    public FlingSpeedRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingSpeedRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingSpeedX(double factor) {
        flingSpeedX = factor;
    }

    public void setFlingSpeedY(double factor) {
        flingSpeedY = factor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The int cast truncates toward zero, e.g. 333 times 0.5 gives 166.
        return super.fling((int) (velocityX * flingSpeedX), (int) (velocityY * flingSpeedY));
    }
}
