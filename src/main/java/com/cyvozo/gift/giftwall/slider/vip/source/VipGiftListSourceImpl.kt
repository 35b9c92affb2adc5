/*
 * Default VipGiftListSource that passes the user and live ids straight to VipGiftListFetcher, so
 * the list comes from the GiftListApi request.
 */
package com.cyvozo.gift.giftwall.slider.vip.source

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import com.cyvozo.gift.giftwall.slider.vip.network.VipGiftListFetcher
import rx.Observable

class VipGiftListSourceImpl : VipGiftListSource {
    override fun fetchGiftList(userId: Int, liveId: String): Observable<GiftListModel?>? {
        return VipGiftListFetcher.fetchGiftList(userId, liveId)
    }
}
