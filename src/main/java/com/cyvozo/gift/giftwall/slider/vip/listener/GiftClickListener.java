package com.cyvozo.gift.giftwall.slider.vip.listener;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

/**
 * 礼物点击监听
 *
 */
public interface GiftClickListener {
    /**
     * 点击礼物事件
     *
     * @param model
     */
    void onGiftClick(GiftModel model);
}
