/*
 * A Scroller that ignores any requested duration. Both startScroll overloads forward to the
 * five-argument form of Scroller with the shared 300 ms value, so every scroll it drives takes the
 * same time.
 */
package com.cyvozo.gift.view.viewpager;

import android.content.Context;
import android.widget.Scroller;

public class ViewPagerSpeedFixed extends Scroller {
    // every scroll uses this fixed duration instead of the requested one
    private static int scrollDuration = 300;

    public ViewPagerSpeedFixed(Context context) {
        super(context);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument form would use Scroller's own default duration;
        // routing it here gives it the same 300 ms.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

}
