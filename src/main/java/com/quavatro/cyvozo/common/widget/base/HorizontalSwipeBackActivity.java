/*
 * Swipe-back activity that slides in from the right on open and out to the right on finish.
 */
package com.quavatro.cyvozo.common.widget.base;

import com.quavatro.cyvozo.common.R;

public class HorizontalSwipeBackActivity extends FullSwipeBackActivity {
    @Override
    protected void playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    @Override
    protected void playExitAnimation() {
        overridePendingTransition(0, R.anim.slide_right_out);
    }
}
