/*
 * Swipe-back activity that slides in from the bottom and out to the bottom, and configures its
 * swipe layout after it is built.
 */
package com.quavatro.cyvozo.common.widget.base;

import com.quavatro.cyvozo.common.R;

public class VerticalSwipeBackActivity extends FullSwipeBackActivity {
    @Override
    protected void playEnterAnimation() {
        overridePendingTransition(R.anim.slide_bottom_enter, 0);
    }

    @Override
    protected void playExitAnimation() {
        overridePendingTransition(0, R.anim.slide_bottom_exit);
    }

    @Override
    protected void setupSwipeLayout() {
        // Super must run first because it creates the layout; if it returns early, the settings
        // below are applied again to the existing layout.
        super.setupSwipeLayout();

        getSwipeLayout().setSwipeSensitivity(0.85f);
        // Edge-only swiping is turned off and orientation 1 is set, with sensitivity 0.85.
        getSwipeLayout().setEdgeSwipeEnabled(false);
        getSwipeLayout().setSwipeOrientation(1);
    }
}
