/*
 * Fades a title's text color by the scroll fraction: onLeave moves it from selectedColor toward
 * normalColor, and onEnter moves it from normalColor toward selectedColor. onSelected and
 * onDeselected leave the color as it is.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;

import com.quavatro.cyvozo.business.main.topbar.support.ArgbEvaluator;

/**
 * 颜色渐变的SimplePagerTitleView<br>
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(ArgbEvaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ArgbEvaluator.evaluate(enterPercent, normalColor, selectedColor));
    }

    /**
     * Applies one value as left and right padding and sets top and bottom padding to zero;
     * negative input is clamped to 0.
     */
    public void setPadding(int padding) {
        padding = Math.max(0, padding);
        setPadding(padding, 0, padding, 0);
    }
}
