/*
 * Exposes the gift exchange switch, which starts at false and is refreshed from SwitchNetManager
 * each time the LiveData becomes active. Results are observed on the main thread because value is
 * set directly. Errors are only logged and leave the previous value in place.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 兑换开关
 */
class ExchangeLiveData : MutableLiveData<Boolean>() {
    private var subscription: Subscription? = null

    init {
        value = false
    }

    override fun onActive() {
        super.onActive()
        subscription = SwitchNetManager
            .fetchGiftExchangeIfBubbleEnabled()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                value = it
            }, { e ->
                AppLogger.e("ExchangeLiveData ---- 获取兑换接口状态失败，${e.message}")
            })
    }

    override fun onInactive() {
        subscription?.unsubscribe()
        super.onInactive()
    }
}
