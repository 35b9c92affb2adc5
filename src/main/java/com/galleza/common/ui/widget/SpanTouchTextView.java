/*
 * Routes touches to spans through a small state machine held in pressedSpan. DOWN picks the span
 * under the finger, MOVE drops it once the finger leaves it, UP releases and clicks it, and CANCEL
 * only releases it. While a span is pressed, the view consumes every event of the gesture, so its
 * own click handling sees none of it. Until enableSpanTouch is called, or while the text is not
 * Spanned, every event goes straight to the TextView.
 */
package com.galleza.common.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.galleza.common.ui.widget.span.ClickableSpanListener;
import com.galleza.common.ui.widget.span.HighlightableSpan;
import com.galleza.common.ui.widget.span.TouchableSpan;

/**
 * Text view whose tappable spans get the touch once enableSpanTouch() is called: the span under
 * the finger is told it is pressed (TouchableSpan.setPressed, HighlightableSpan.setHighlighted,
 * ClickableSpanListener.onPressedChanged) and released, and is clicked when the finger lifts on it.
 * Touches outside any span go to the view as usual (its own click listener).
 */
public class SpanTouchTextView extends AppCompatTextView {

    private boolean spanTouchEnabled;
    /**
     * The span between DOWN and its release, or null when no span is pressed.
     */
    private Object pressedSpan;

    public SpanTouchTextView(Context context) {
        super(context);
    }

    public SpanTouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTouchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableSpanTouch() {
        spanTouchEnabled = true;
        // The TextView's own highlight is made transparent so the pressed look comes only from the
        // span callbacks.
        setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!spanTouchEnabled || !(getText() instanceof Spanned)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = spanAt(event);
                if (pressedSpan != null) {
                    setSpanPressed(pressedSpan, true);
                    // Returning true on DOWN makes the view receive the rest of the gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedSpan != null) {
                    // Compared by identity: moving onto another span, or onto no span, releases
                    // the pressed one. The remaining events then go to super, and the lifting
                    // finger clicks nothing.
                    if (spanAt(event) != pressedSpan) {
                        setSpanPressed(pressedSpan, false);
                        pressedSpan = null;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    Object span = pressedSpan;
                    // Cleared before the callbacks run, so the state is already idle when the
                    // span's click code runs.
                    pressedSpan = null;
                    setSpanPressed(span, false);
                    // Released before the click, so the span is drawn unpressed when its action
                    // starts.
                    clickSpan(span);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressedSpan != null) {
                    setSpanPressed(pressedSpan, false);
                    pressedSpan = null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** The first tappable span under the touch point, or null. */
    private Object spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        // Converts view coordinates to layout coordinates: a touch at x 50 with 16 px total left
        // padding (padding plus compound drawables) and no scroll gives 34.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // A touch in the empty space beside a line's text, such as past the end of a short last
        // line, matches no span. Otherwise getOffsetForHorizontal would snap it to the nearest
        // character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        Object[] spans = ((Spanned) getText()).getSpans(offset, offset, Object.class);
        for (Object span : spans) {
            // The first span of a tappable kind, in the order getSpans returns them, wins.
            if (span instanceof TouchableSpan || span instanceof HighlightableSpan
                    || span instanceof ClickableSpanListener || span instanceof ClickableSpan) {
                return span;
            }
        }
        return null;
    }

    private void setSpanPressed(Object span, boolean pressed) {
        // These checks are independent, so a span that implements several of these types gets
        // every matching callback. The invalidate below redraws the span in its new state.
        if (span instanceof TouchableSpan) {
            ((TouchableSpan) span).setPressed(pressed);
        }
        if (span instanceof HighlightableSpan) {
            ((HighlightableSpan) span).setHighlighted(pressed);
        }
        if (span instanceof ClickableSpanListener) {
            ((ClickableSpanListener) span).onPressedChanged(pressed);
        }
        invalidate();
    }

    private void clickSpan(Object span) {
        // An else-if chain, so a span is clicked exactly once even when it implements several
        // types, with ClickableSpan taking precedence.
        if (span instanceof ClickableSpan) {
            ((ClickableSpan) span).onClick(this);
        } else if (span instanceof TouchableSpan) {
            ((TouchableSpan) span).onClick(this);
        } else if (span instanceof ClickableSpanListener) {
            ((ClickableSpanListener) span).onClick(this);
        }
    }
}
