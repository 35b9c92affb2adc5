/*
 * A TextView whose touch handling can report a touch as unconsumed even after the base view
 * processed it; fixTouch selects that mode and clickHandled records whether a click took the
 * event.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
    boolean clickHandled;
    boolean fixTouch = true;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before delegating so that only a flag set while super.onTouchEvent runs for this
        // event is counted.
        this.clickHandled = false;
        boolean touchHandled = super.onTouchEvent(event);
        // With fixTouch set, the touch counts as consumed only when a click handled it.
        boolean result = true;
        if (!this.fixTouch) {
            // With fixTouch off, the base TextView's own answer is passed through unchanged.
            result = touchHandled;
        } else if (!this.clickHandled) {
            result = false;
        }
        return result;
    }
}
