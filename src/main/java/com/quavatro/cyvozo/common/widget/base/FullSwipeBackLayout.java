package com.quavatro.cyvozo.common.widget.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a page that the user can drag away from anywhere, to the right or downwards (whichever the drag goes
 * first). Listeners hear the progress on each axis (0..1 of the width / height); on release the page snaps
 * back unless it went past half, then it runs out to 1. The drag can be limited to one direction
 * (setSwipeOrientation), to drags from the left / top edge (setEdgeSwipeEnabled), and made more or less
 * eager to start (setSwipeSensitivity, 0..1).
 */
public class FullSwipeBackLayout extends FrameLayout {

    /** Told how far the page was dragged: fractions of the width (left) and height (top). */
    public interface OnSwipeProgressChangedListener {
        void onSwipeProgressChanged(float progressLeft, float progressTop);
    }

    public static final int ORIENTATION_BOTH = -1;
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    private static final int EDGE_SIZE_DP = 24;

    private final List<OnSwipeProgressChangedListener> listeners = new ArrayList<>();
    private final int baseTouchSlop;
    private int touchSlop;
    private int orientation = ORIENTATION_BOTH;
    private boolean edgeSwipeEnabled;
    private boolean edgeStart = true;
    private float downX;
    private float downY;
    private int axis; // 0 none, 1 horizontal, 2 vertical

    public FullSwipeBackLayout(Context context) {
        super(context);
        baseTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlop = baseTouchSlop;
    }

    public void setSwipeOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Only drags that start at the left (or top) edge move the page. */
    public void setEdgeSwipeEnabled(boolean enabled) {
        this.edgeSwipeEnabled = enabled;
    }

    /** 0..1: the higher, the shorter the drag that starts a swipe. */
    public void setSwipeSensitivity(float sensitivity) {
        float s = Math.max(0f, Math.min(1f, sensitivity));
        touchSlop = Math.max(1, (int) (baseTouchSlop * (2f - 1.5f * s)));
    }

    public void addOnSwipeProgressChangedListener(OnSwipeProgressChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                axis = 0;
                float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                edgeStart = !edgeSwipeEnabled || downX <= edge || downY <= edge;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!edgeStart) {
                    return false;
                }
                if (orientation != ORIENTATION_VERTICAL && dx > touchSlop && dx > Math.abs(dy)) {
                    axis = 1;
                } else if (orientation != ORIENTATION_HORIZONTAL && dy > touchSlop && dy > Math.abs(dx)) {
                    axis = 2;
                }
                return axis != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (axis == 0) {
                    onInterceptTouchEvent(ev);
                }
                if (axis == 1) {
                    content.setTranslationX(Math.max(0, ev.getX() - downX));
                } else if (axis == 2) {
                    content.setTranslationY(Math.max(0, ev.getY() - downY));
                }
                notifyProgress(content);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float left = progress(content.getTranslationX(), getWidth());
                float top = progress(content.getTranslationY(), getHeight());
                if (left > 0.5f || top > 0.5f) {
                    content.setTranslationX(left > 0.5f ? getWidth() : 0);
                    content.setTranslationY(top > 0.5f ? getHeight() : 0);
                } else {
                    content.setTranslationX(0);
                    content.setTranslationY(0);
                }
                notifyProgress(content);
                axis = 0;
                return true;
            default:
                return true;
        }
    }

    private static float progress(float translation, int size) {
        return size > 0 ? Math.min(1f, translation / size) : 0f;
    }

    private void notifyProgress(View content) {
        float left = progress(content.getTranslationX(), getWidth());
        float top = progress(content.getTranslationY(), getHeight());
        for (OnSwipeProgressChangedListener l : new ArrayList<>(listeners)) {
            l.onSwipeProgressChanged(left, top);
        }
    }
}
