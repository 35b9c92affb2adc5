package com.quavatro.cyvozo.business.main.topbar.base;

/**
 * One tab title of a MagicIndicator navigator. Told when its page is selected or deselected, and how
 * far its page has scrolled in (onEnter) or out (onLeave), as a percent from 0 to 1.
 */
public interface PagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
