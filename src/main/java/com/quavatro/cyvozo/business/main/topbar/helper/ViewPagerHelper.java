/*
 * Forwards every ViewPager page-change callback to a MagicIndicator, with the arguments unchanged
 * and in the same order.
 */
package com.quavatro.cyvozo.business.main.topbar.helper;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.business.main.topbar.base.MagicIndicator;

/**
 * Joins a MagicIndicator to a ViewPager: the indicator gets every page callback of the pager.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // addOnPageChangeListener adds to the pager's listeners and does not replace them, so
        // binding the same pair twice delivers each callback twice. No reference to this listener
        // is kept, so it cannot be removed later.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
