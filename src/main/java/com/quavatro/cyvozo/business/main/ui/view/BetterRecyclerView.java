/*
 * RecyclerView that keeps a touch gesture for itself while the finger moves mostly sideways, and
 * hands mostly vertical moves back to its parent. It compares raw screen coordinates between
 * consecutive events. Before normal dispatch, it asks its direct parent to stop or resume
 * intercepting.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BetterRecyclerView extends RecyclerView {

    private ViewGroup nestParent;

    public BetterRecyclerView(Context context) {
        super(context);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestParent(ViewGroup nestParent) {
        this.nestParent = nestParent;
    }

    // 记录上次滑动的坐标
    private int lastX = -1;
    private int lastY = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // Raw screen coordinates do not shift if this view itself moves during the gesture.
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claim the gesture at touch-down so the parent cannot take it before the first
                // move has been judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动为主时不让父布局拦截
                if (Math.abs(x - lastX) >= Math.abs(y - lastY)) {
                    // A tie counts as horizontal: dx=5, dy=5 keeps the gesture here, while dx=2,
                    // dy=6 lets the parent intercept.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Updated on every move, so each decision uses only the step since the previous
                // event, not the total since touch-down.
                lastX = x;
                lastY = y;

                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }
}
