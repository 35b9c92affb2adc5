/*
 * Abstracts how the presenter obtains the VIP gift list; the result may be null.
 */
package com.cyvozo.gift.giftwall.slider.vip.source

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import rx.Observable

interface VipGiftListSource {

    fun fetchGiftList(userId: Int, liveId: String): Observable<GiftListModel?>?

}
