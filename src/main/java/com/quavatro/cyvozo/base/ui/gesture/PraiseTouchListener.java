/*
 * Turns raw touch events on a view into tap events for a callback. The first onTouch builds a
 * GestureDetector from the touched view's context, and every event after that goes through it. The
 * detector's listener calls dispatch with EVENT_CLICK or EVENT_DOUBLE_CLICK, which hands it to
 * whatever callback is set at that moment.
 */
package com.quavatro.cyvozo.base.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells single taps (EVENT_CLICK) from double taps (EVENT_DOUBLE_CLICK) on a view; a single tap is reported
 * once it is clear that no second tap follows.
 */
public class PraiseTouchListener implements View.OnTouchListener {
    public static final int EVENT_CLICK = 0;
    public static final int EVENT_DOUBLE_CLICK = 12;

    /** Told of each recognised tap. */
    public interface PraiseEventCallback {
        void onEvent(int eventType);
    }

    public PraiseEventCallback praiseEventCallback;
    private GestureDetector detector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            // Built once, from the context of the first view touched; later touches reuse this
            // detector.
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true for the down event makes onTouch consume it, so the view
                    // keeps receiving the rest of the gesture.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    dispatch(EVENT_CLICK);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    dispatch(EVENT_DOUBLE_CLICK);
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }

    private void dispatch(int eventType) {
        // The field is public and can be reassigned at any time; copying it once makes the null
        // check and the call use the same callback.
        PraiseEventCallback callback = praiseEventCallback;
        if (callback != null) {
            callback.onEvent(eventType);
        }
    }
}
