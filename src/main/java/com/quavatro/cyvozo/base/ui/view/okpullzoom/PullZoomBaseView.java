/*
 * A vertical LinearLayout that wraps a subclass-made scrolling content view and enlarges a zoom
 * view while the user pulls beyond the content's edge. onInterceptTouchEvent follows a drag from
 * ACTION_DOWN and takes the gesture once it passes the touch slop in the pull direction while
 * isAtScrollEdge holds. onTouchEvent then turns the distance from the start point into a damped
 * offset for applyPullOffset, and calls springBack on release or cancel. With zoom disabled or no
 * zoom view set, both methods step aside.
 */
package com.quavatro.cyvozo.base.ui.view.okpullzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A scrolling view (made by createContentView) whose zoom view (a header image, say) grows while the user pulls
 * past the scroll edge, and springs back when released. mode 0 pulls down at the top, mode 1 pulls up at the end.
 */
public abstract class PullZoomBaseView extends LinearLayout {
    public static final int MODE_TOP = 0;
    public static final int MODE_BOTTOM = 1;
    /**
     * Finger travel is halved before it reaches the zoom view, so an 80 px drag gives
     * applyPullOffset(40).
     */
    private static final float FRICTION = 0.5f;

    protected View contentView;
    protected View zoomView;
    protected ViewGroup headerContainer;
    protected int mode = MODE_TOP;

    private final int touchSlop;
    private boolean zoomEnabled = true;
    private boolean pulling;
    private float startY;

    public PullZoomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createContentView runs inside this constructor, before the subclass's own field
        // initialisers, so it cannot rely on them. A null result adds nothing and leaves
        // contentView null.
        contentView = createContentView(context, attrs);
        if (contentView != null) {
            // Index -1 appends the content at the end of the layout, filling it in both
            // directions.
            super.addView(contentView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** True when the content cannot scroll further towards the pull. */
    protected abstract boolean isAtScrollEdge();

    /** Grows the zoom view by the pulled distance (px). */
    protected abstract void applyPullOffset(float offset);

    /** Animates the zoom view back to its resting size. */
    protected abstract void springBack();

    protected abstract View createContentView(Context context, AttributeSet attrs);

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setHeaderContainer(ViewGroup headerContainer) {
        this.headerContainer = headerContainer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public View getContentView() {
        return contentView;
    }

    private float pulled(MotionEvent ev) {
        float dy = ev.getY() - startY;
        // The result is positive in the pull direction. In MODE_TOP a downward move counts as
        // positive; in MODE_BOTTOM the sign is flipped, so a finger moving up 30 px gives +30.
        return mode == MODE_TOP ? dy : -dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!zoomEnabled || zoomView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the pull starts, startY is rebased to the current point so the offset grows
                // from zero instead of jumping by the slop. For example, with a slop of 8 and a
                // down at 100, a move to 110 at the edge starts pulling with startY 110; a later
                // move to 150 gives pulled 40 and an offset of 20.
                if (!pulling && pulled(ev) > touchSlop && isAtScrollEdge()) {
                    pulling = true;
                    startY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the content view; further events
        // for it arrive in onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!zoomEnabled || zoomView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // A down event reaching here was not consumed by any child. Claiming it only at
                // the scroll edge lets other gestures pass.
                return isAtScrollEdge();
            case MotionEvent.ACTION_MOVE:
                if (pulling || isAtScrollEdge()) {
                    pulling = true;
                    // Math.max keeps a drag back past the start point at offset zero instead of a
                    // negative one.
                    applyPullOffset(Math.max(0, pulled(ev)) * FRICTION);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // springBack runs only after a real pull. Clearing pulling here makes the next
                // gesture start fresh.
                if (pulling) {
                    pulling = false;
                    springBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
