package com.galleza.common.ui.widget.span;

/**
 * A tappable span that can show a highlight while it is touched.
 */
public interface HighlightableSpan {
    void setHighlighted(boolean highlighted);
}
