package com.cyvozo.gift.view.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer base: resets the page, then lets the subclass transform it. When paging is not
 * enabled the page is moved back onto the pager's centre, so the subclass animates it in place.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * position: -1 the page left of the current one, 0 the current page, 1 the page to its right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
        page.setTranslationX(isPagingEnabled() ? 0 : -page.getWidth() * position);
        onTransform(page, position);
    }

    /**
     * Whether the pager's own sliding stays visible.
     */
    public boolean isPagingEnabled() {
        return false;
    }
}
