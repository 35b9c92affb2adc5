/*
 * Moves the activity's content with a ViewDragHelper that only captures from the left edge strip.
 * Each position change updates contentLeft and scrollPercent and notifies the listeners. On
 * release the content settles fully out or back to 0, and computeScroll drives that settle frame
 * by frame, so the activity finishes when the content reaches its full width.
 */
package com.quavatro.cyvozo.common.widget.swipelayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content and lets the user drag it to the right from the left edge; a drag past the
 * threshold (or a fling) slides the page out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /**
     * Fraction of the content width, e.g. 324 px for a width of 1080; it serves both the one-shot
     * threshold callback and the release decision.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;
    /**
     * In dp per second; the constructor scales it by density, so density 2 gives the helper a
     * minimum fling speed of 800 px/s.
     */
    private static final float MIN_FLING_VELOCITY = 400;

    /**
     * Listener of the drag. Both families of callbacks are told; implement those you need.
     */
    public interface SwipeListener {
        default void onScrollStateChanged(int state) {
        }

        default void onEdgeTouch() {
        }

        default void onScroll(float percent) {
        }

        default void onScrollToContentView(int left, float scrollPercent) {
        }

        default void onSwipeStateChanged(int state, float scrollPercent) {
        }

        default void onSwipeThresholdReached() {
        }

        default void onSwipeFractionChanged(float fraction) {
        }

        default void onEdgeTouched(int edge) {
        }
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enabled = true;
    private float scrollPercent;
    /**
     * Set when the threshold is first crossed and cleared on each edge touch, so
     * onSwipeThresholdReached fires at most once per drag from the edge.
     */
    private boolean overThreshold;
    /**
     * Current x offset of the content, kept so onLayout places it where the drag left it instead
     * of back at 0.
     */
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        float density = getResources().getDisplayMetrics().density;
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        this.enabled = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Width of the strip along the edge where a drag can start, in px. */
    public void setEdgeSize(int size) {
        // Writes the helper's private field by reflection; if the field is not found or cannot be
        // set, the exception is swallowed and the size stays as before.
        try {
            java.lang.reflect.Field f = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            f.setAccessible(true);
            f.setInt(dragHelper, size);
        } catch (Exception ignored) {
            // keep the default edge size
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    /** Puts the activity's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The child must leave the decor first, since a view that already has a parent cannot be
        // added to another.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        // Adding this layout to the decor puts the page back on screen, now inside the draggable
        // layout.
        decor.addView(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (contentView == null) {
            contentView = child;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Consuming every event while enabled keeps the rest of the gesture coming here, so the
        // helper sees the moves after the down.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        // True while a settle started in onViewReleased is still running; each step moves the view
        // and asks for another frame.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // The edge callbacks fire for any left-edge touch, even when the touched child is not
            // the content view and capture is refused.
            boolean edge = dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            if (edge) {
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onEdgeTouch();
                    l.onEdgeTouched(EDGE_LEFT);
                }
                overThreshold = false;
            }
            return edge && child == contentView;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A positive range lets the helper count horizontal moves past the touch slop as a
            // drag, even over clickable children.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // With width 1080, a proposed -20 becomes 0 and 1200 becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = Math.abs((float) left / (contentView.getWidth() > 0 ? contentView.getWidth() : 1));
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onScroll(scrollPercent);
                l.onSwipeFractionChanged(scrollPercent);
                l.onScrollToContentView(left, scrollPercent);
            }
            if (scrollPercent >= SCROLL_THRESHOLD && !overThreshold) {
                overThreshold = true;
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onSwipeThresholdReached();
                }
            }
            // Reached when the settle ends at full width. The isFinishing check stops later frames
            // from finishing twice, and the zero transition avoids an exit animation after the
            // slide.
            if (scrollPercent >= 1f && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // A rightward fling always leaves and a leftward one always returns. With no velocity
            // the threshold decides: with width 1000 and a release at 370 px, 0.37 exceeds 0.3, so
            // the view settles at 1000 and the activity finishes.
            int left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? width : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onScrollStateChanged(state);
                l.onSwipeStateChanged(state, scrollPercent);
            }
        }
    }
}
