package com.galleza.common.ui.widget.span;

import android.view.View;

/**
 * A span in a text view that can be tapped: told when the finger presses or leaves it, and when it
 * is clicked.
 */
public interface ClickableSpanListener {
    void onPressedChanged(boolean pressed);

    void onClick(View widget);
}
