/*
 * Adds horizontal smooth scrolling with a caller-chosen duration on top of BouncyHScrollView.
 * smoothScrollTo turns a target into a delta, and smoothScrollBy starts the Scroller and
 * invalidates. computeScroll then moves the view frame by frame until the Scroller finishes.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

public class SlowHorizontalScrollView extends BouncyHScrollView {
    private Scroller scroller;

    public SlowHorizontalScrollView(Context context) {
        super(context);
        this.scroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scroller = new Scroller(context);
    }

    public void smoothScrollTo(int destX, int destY, int duration) {
        int dx = destX - getScrollX();
        int dy = destY - getScrollY();
        smoothScrollBy(dx, dy, duration);
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        this.scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller is animating, jump to its interpolated position and post another
        // invalidate, so the next frame calls computeScroll again; startScroll(0, 0, 300, 0, 600)
        // ends at x 300 after 600 ms.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }
}
