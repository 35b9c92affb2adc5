/*
 * Receives gift selection toggles from page views and page changes from the slider container.
 */
package com.cyvozo.gift.giftwall.slider.gift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

public interface GiftWallSliderCallback {

    void onGiftSelected(GiftModel giftModel, boolean selected);
    /**
     * @param position 当前轮播图位置
     */
    void onPageChanged(int position, int realPosition);

}
