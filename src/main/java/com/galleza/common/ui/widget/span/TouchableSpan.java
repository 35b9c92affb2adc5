package com.galleza.common.ui.widget.span;

import android.view.View;

/**
 * A span in a text view that reacts to touch: told when it is pressed or released, and clicked.
 */
public interface TouchableSpan {
    void setPressed(boolean pressed);

    void onClick(View widget);
}
