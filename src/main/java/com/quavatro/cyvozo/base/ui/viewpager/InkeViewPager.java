package com.quavatro.cyvozo.base.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that keeps mainly horizontal drags from its parents (a vertical drag is left to them) and does not
 * crash on the framework's pointer-index errors. Whoever wants to know when parents are kept out can listen.
 */
public class InkeViewPager extends ViewPager {

    /** Told each time the pager asks its parents to keep out of (disallow) or to take the touch events. */
    public interface OnRequestDisallowInterceptListener {
        void onDisallowIntercept(InkeViewPager viewPager, boolean disallow);
    }

    /** The same listener under its other name. */
    public interface OnDisallowInterceptListener extends OnRequestDisallowInterceptListener {
    }

    private OnRequestDisallowInterceptListener disallowListener;
    private float downX;
    private float downY;
    private boolean touching;

    public InkeViewPager(Context context) {
        super(context);
    }

    public InkeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(OnRequestDisallowInterceptListener listener) {
        this.disallowListener = listener;
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (disallowListener != null) {
            disallowListener.onDisallowIntercept(this, disallow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() == null) {
            return safeDispatch(ev);
        }
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            // nothing to page through: the parents may scroll
            requestDisallowIntercept(false);
            return safeDispatch(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = ev.getX();
                downY = ev.getY();
                requestDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    requestDisallowIntercept(dx >= dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                requestDisallowIntercept(false);
                break;
            default:
                break;
        }
        return safeDispatch(ev);
    }

    private boolean safeDispatch(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // "pointerIndex out of range" from multi-touch on some devices
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
