package com.quavatro.cyvozo.business.main.topbar.base;

/**
 * What a MagicIndicator holds: receives the pager's callbacks, and is told when it is put into or
 * taken out of the indicator.
 */
public interface PagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachedToIndicator();

    void onDetachedFromIndicator();
}
