/*
 * Requests the user's gift list from GiftListApi with the fixed first argument 3 and maps each
 * HTTP response to its data payload, so callers receive only the model or null.
 */
package com.cyvozo.gift.giftwall.slider.vip.network

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListApi
import com.quavatro.cyvozo.network.http.response.HttpResponse
import rx.Observable
import rx.functions.Func1

object VipGiftListFetcher {

    fun fetchGiftList(userId: Int, liveId: String): Observable<GiftListModel?>? {
        var vipGiftList = GiftListApi.getUserGifts(3, userId, liveId)
        return vipGiftList.map(GiftListResponseMapper)
    }


    private object GiftListResponseMapper : Func1<HttpResponse<GiftListModel?>, GiftListModel?> {

        override fun call(response: HttpResponse<GiftListModel?>): GiftListModel? {
            // The response wrapper is dropped here, and a null payload flows downstream as null.
            return response.getData();
        }
    }

}
