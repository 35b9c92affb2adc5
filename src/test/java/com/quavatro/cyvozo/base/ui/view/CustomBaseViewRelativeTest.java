/*
 * NoLayoutView returns -1 from getLayoutId and counts its initViews calls. The test resets the
 * counter, builds one view through the two-argument constructor used for layout inflation with
 * null attributes, and expects initViews to run exactly once.
 */
package com.quavatro.cyvozo.base.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A relative base view that inflates nothing is still set up when built from a layout file. */
@RunWith(RobolectricTestRunner.class)
public class CustomBaseViewRelativeTest {

    static class NoLayoutView extends CustomBaseViewRelative {
        /**
         * Static, so it is shared by all instances and reset before use.
         */
        static int initCount;

        NoLayoutView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected int getLayoutId() {
            // -1 gives the base view no layout to inflate.
            return -1;
        }

        @Override
        protected void initViews() {
            initCount++;
        }
    }

    @Test
    public void viewWithoutLayoutIsSetUpFromLayoutFile() {
        NoLayoutView.initCount = 0;
        new NoLayoutView(RuntimeEnvironment.getApplication(), null);
        assertEquals(1, NoLayoutView.initCount);
    }
}
