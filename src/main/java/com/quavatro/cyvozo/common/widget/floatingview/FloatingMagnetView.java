/*
 * The view follows the finger by the raw offset from the down point, with y clamped to the parent.
 * On release it either calls onFloatClick or animates to the nearer side. When it snaps, it tells
 * the listener held by FloatingWindowManager. The click, remove and touch-delegate methods, like
 * onAttachActivity, are empty here.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small window floating over the pages: the user drags it; on release it snaps to the nearer side of the
 * screen, and a touch that did not move counts as a click (onFloatClick).
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * Gap in dp between the window and the side it snaps to. At density 3 this is 39 px.
     */
    private static final int MARGIN_EDGE = 13;

    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private long downTime;
    private boolean moved;
    private final int touchSlop;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** The window was put on a page. */
    public void onAttachActivity(Activity activity) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves during the drag.
                // View-local coordinates would change as the view moves under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                downTime = System.currentTimeMillis();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // moved turns true once the finger leaves the slop box on either axis. It stays
                // true until the next down, so dragging back to the start is still not a click.
                // The view follows the finger even within the slop.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                // x is not clamped, so the window can be dragged partly off the side. The snap on
                // release brings it back to a margin.
                setX(startX + dx);
                setY(clampY(startY + dy));
                break;
            case MotionEvent.ACTION_UP:
                if (isClickEvent()) {
                    onFloatClick();
                } else {
                    moveToEdge();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view. A
        // cancel neither clicks nor snaps.
        return true;
    }

    /** A touch that stayed in place and was short. */
    protected boolean isClickEvent() {
        // Both conditions must hold. A still touch held 600 ms, with a 500 ms long-press timeout,
        // is not a click and goes to moveToEdge instead.
        return !moved && System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout();
    }

    protected void onFloatClick() {
    }

    /** The window was taken off the screen. */
    protected void onRemove() {
    }

    protected void resetTouchDelegate() {
    }

    private float clampY(float y) {
        View parent = (View) getParent();
        if (parent == null) {
            return y;
        }
        // Keeps the top between 0 and the parent height minus the own height. With a 1000 px
        // parent and a 200 px window, 950 becomes 800 and -30 becomes 0. If the window is taller
        // than the parent, the result is 0.
        return Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
    }

    /** Snaps to the nearer side of the parent. */
    public void moveToEdge() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        float margin = MARGIN_EDGE * getResources().getDisplayMetrics().density;
        // The side is chosen by the window's centre. In a 1080 px parent, a 200 px window at x 400
        // has its centre at 500, below 540, so it goes left.
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        // The right target leaves the margin after the window's right edge: 1080-200-39=841 at
        // density 3.
        float targetX = left ? margin : parent.getWidth() - getWidth() - margin;
        // Only x is animated, over 200 ms. y stays where the drag left it.
        animate().x(targetX).setDuration(200).start();
        // The listener hears true as soon as the animation starts, not when it ends.
        FloatingListener listener = FloatingWindowManager.getInstance().getFloatingListener();
        if (listener != null) {
            listener.onFloatingStateChanged(true);
        }
    }
}
