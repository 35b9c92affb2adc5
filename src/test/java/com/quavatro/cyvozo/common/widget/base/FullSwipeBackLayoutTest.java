/*
 * Builds a FullSwipeBackLayout with one plain View child laid out at 1000 by 1000, then sends it a
 * down event and two move events directly.
 */
package com.quavatro.cyvozo.common.widget.base;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A drag that starts on a part of the page that takes no touches moves the page with the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class FullSwipeBackLayoutTest {

    @Test
    public void dragOnPlainAreaMovesPage() {
        FullSwipeBackLayout layout = new FullSwipeBackLayout(RuntimeEnvironment.getApplication());
        View page = new View(RuntimeEnvironment.getApplication());
        layout.addView(page);
        // layout is called directly so the child gets bounds without being attached to a window.
        layout.layout(0, 0, 1000, 1000);

        long t = SystemClock.uptimeMillis();
        // The finger goes down at x=100 and moves to 200 and then 400, while y changes by only 10.
        // The expected offset of 300 is 400 minus 100, so the offset is measured from the down
        // point.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 200, 505, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 400, 510, 0));

        assertEquals(300f, page.getTranslationX(), 0.5f);
    }
}
