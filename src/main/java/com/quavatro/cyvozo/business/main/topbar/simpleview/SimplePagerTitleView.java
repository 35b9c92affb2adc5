/*
 * Shows one tab title as a centred, single-line TextView. Its text colour switches between two
 * stored colours only when onSelected or onDeselected is called, because scroll progress (onEnter,
 * onLeave) is ignored.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;

/**
 * A one-line, centred text tab title: selectedColor when its page is selected, normalColor otherwise.
 */
public class SimplePagerTitleView extends TextView implements PagerTitleView {
    /**
     * Both colours are 0 until their setters run, and 0 as an ARGB int is fully transparent, so
     * set both before the navigator first selects a tab.
     */
    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /**
     * Neither setter repaints the text. The new colour shows at the next onSelected or
     * onDeselected call.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
