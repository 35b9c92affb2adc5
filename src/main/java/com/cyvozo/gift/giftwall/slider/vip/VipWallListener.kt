/*
 * Callback to be told of an updated, possibly null, gift list.
 */
package com.cyvozo.gift.giftwall.slider.vip

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel

interface VipWallListener {
    fun onGiftListUpdated(giftWallEntity: GiftListModel?)
}
