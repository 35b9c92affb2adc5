/*
 * Scroller that uses linear interpolation and one fixed duration for every scroll. That duration
 * is 300 ms unless setDuration changes it.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class SwipeScroller extends Scroller {

    private int duration = 300;

    public SwipeScroller(Context context) {
        super(context, new LinearInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Uses the configured duration rather than Scroller's default.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    // The passed duration is ignored in favour of the configured one.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public void setDuration(int duration) {
        // Applies to scrolls started after this call; one already running keeps its duration.
        this.duration = duration;
    }
}
