/*
 * Reports a failed Alipay order creation as a toast; it is the Rx error consumer in
 * PurseViewModel.payWithAlipay.
 */
package com.quavatro.cyvozo.pay.viewmodel

import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import io.reactivex.functions.Consumer

internal object AlipayOrderErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(e: Throwable) {
        ToastUtils.show("创建订单失败：" + e.message)
    }
}
