package com.quavatro.cyvozo.business.main.topbar.base;

import com.quavatro.cyvozo.business.main.topbar.support.PositionData;

import java.util.List;

/**
 * The mark under the tab titles (a bar, say): follows the pager's callbacks, placed by the titles'
 * positions.
 */
public interface PagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Where each title sits, one entry per page.
     */
    void setDataList(List<PositionData> dataList);
}
