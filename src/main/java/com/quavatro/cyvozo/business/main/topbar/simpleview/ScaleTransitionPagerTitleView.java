/*
 * Adds scaling to the inherited color fade: after the parent sets the color, a leaving title
 * shrinks toward minScale and an entering one grows back to full size. It also measures one scaled
 * character plus its padding, and the width lost on each side to scaling.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;

/**
 * 颜色渐变，并且有放大、缩小效果的SimplePagerTitleView<br>
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.75f;
    /**
     * -1 marks the value as not yet computed.
     */
    private float cachedOneWordWidth = -1;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Leaving shrinks from 1 to minScale. With 0.75 and leavePercent 0.4 the scale is 0.9.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Entering mirrors onLeave: minScale at enterPercent 0, up to 1 at 1.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        // Changing the scale does not clear cachedOneWordWidth.
        this.minScale = minScale;
    }

    private float measureTextWidth(String text) {
        return getPaint().measureText(text);
    }

    /**
     * 获取一个汉字的padding以及缩放后的宽度
     */
    public float getOneWordWithPadding() {
        if (cachedOneWordWidth == -1) {
            // Computed once from the current paint, left padding and minScale. Later changes to
            // any of these do not refresh the cached value.
            cachedOneWordWidth = (measureTextWidth("映") + getPaddingLeft()) * minScale;
        }
        return cachedOneWordWidth;
    }

    /**
     * 获取整个文本控件总的缩放了的尺寸<br>
     * 即尺寸变大的那一部分的宽/高
     */
    public float getScaleGap() {
        // Width lost on each side at minScale: a 100px view at 0.75 gives 12.5.
        return getWidth() * (1 - minScale) / 2;
    }
}
