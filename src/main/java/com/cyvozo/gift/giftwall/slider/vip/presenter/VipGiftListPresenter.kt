/*
 * Loads the VIP gift list for the user and live room held in param through a VipGiftListSource,
 * and reports results to the view on the main thread. A null model, a real model and a failure all
 * end in onGiftListUpdated; failures and nulls both arrive as null.
 */
package com.cyvozo.gift.giftwall.slider.vip.presenter

import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam
import com.cyvozo.gift.giftwall.slider.vip.VipWallListener
import com.cyvozo.gift.giftwall.slider.vip.source.VipGiftListSource
import com.cyvozo.gift.giftwall.slider.vip.source.VipGiftListSourceImpl
import com.quavatro.cyvozo.logger.AppLogger
import rx.android.schedulers.AndroidSchedulers

class VipGiftListPresenter(val view: VipWallListener, private val param: GiftListParam) {

    private var source: VipGiftListSource? = VipGiftListSourceImpl()

    /**
     * 加载VIP礼物列表
     */
    fun loadGiftList() {
        source?.fetchGiftList(param.userId, param.liveId)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.filter {
                // A null model is reported to the view here and then filtered out, so the success
                // callback below only ever receives non-null models.
                if (it == null) {
                    view?.onGiftListUpdated(null)
                }
                return@filter it != null
            }
            ?.subscribe({ model ->
                // 请求成功
                view?.onGiftListUpdated(model)

            }, { error ->
                // 请求失败
                view?.onGiftListUpdated(null)
                // The error is reported to the view as a null list before logging, so the view
                // cannot tell a failure from an empty response.
                AppLogger.e(error.message)
            })
    }

}
