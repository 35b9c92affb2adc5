/*
 * Starts a 100-pixel horizontal scroll on ViewPagerSpeedFixed. It checks that computeScrollOffset,
 * called right away, still leaves x at 0 and the scroll unfinished.
 */
package com.cyvozo.gift.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page scroll moves over time instead of jumping straight to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerSpeedFixedTest {

    @Test
    public void scrollDoesNotJumpToItsEnd() {
        ViewPagerSpeedFixed scroller = new ViewPagerSpeedFixed(RuntimeEnvironment.getApplication());

        scroller.startScroll(0, 0, 100, 0);
        // No time is let pass between the two calls. A scroll with any duration therefore reports
        // x = 0, while a zero duration would jump to x = 100 and finish.
        scroller.computeScrollOffset();

        assertEquals(0, scroller.getCurrX());
        assertFalse(scroller.isFinished());
    }
}
