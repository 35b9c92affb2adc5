/*
 * Makes a TextView's ClickableSpan fire only on a short tap. A press on a span selects the span's
 * text and records the time, and the release fires the span if it comes within 500 ms. A touch
 * that lands on no span clears the selection, and all other events go on to LinkMovementMethod.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanMovementMethod extends LinkMovementMethod {
    /**
     * Holds the time of the last ACTION_DOWN on a span. The instance is shared, so this one value
     * serves every TextView that uses it.
     */
    private long lastClickTime;

    static ClickSpanMovementMethod instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ClickSpanMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickSpanMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing the padding and adding
            // the scroll. This way a tap on scrolled text still maps to the character under the
            // finger.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            final Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // only a short press counts as a click on the span
                    long delta = System.currentTimeMillis() - lastClickTime;
                    // Example: a press at 1000 ms and a release at 1400 ms gives 400, so onClick
                    // runs; a release at 1600 ms gives 600 and the click is dropped. Only the
                    // first span found at the offset is used.
                    if (delta < 500L) {
                        links[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // Returning true consumes the event, so LinkMovementMethod never handles a touch
                // that lands on a span.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
