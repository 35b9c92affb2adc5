/*
 * Linear layout used as the panel that takes the keyboard's place; refreshHeight sets its height
 * to the last keyboard height unless told to keep its own. Only positive heights that differ from
 * the current one cause a relayout.
 */
package com.quavatro.cyvozo.common.widget.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The panel (emoji, more) shown in the keyboard's place; it takes the keyboard's height (see
 * KeyboardUtil.bindKeyboardPanel) unless told to keep its own.
 */
public class KPSwitchPanelLinearLayout extends LinearLayout {
    /**
     * When true, refreshHeight leaves the panel's height as the layout gave it.
     */
    private boolean ignoreRecommendHeight;

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIgnoreRecommendHeight(boolean ignoreRecommendHeight) {
        this.ignoreRecommendHeight = ignoreRecommendHeight;
    }

    public void refreshHeight(int keyboardHeight) {
        // A zero or negative height is not a usable keyboard height and is dropped.
        if (ignoreRecommendHeight || keyboardHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // No params yet means the panel is not in a parent; an unchanged height skips the
        // relayout.
        if (lp != null && lp.height != keyboardHeight) {
            lp.height = keyboardHeight;
            requestLayout();
        }
    }
}
