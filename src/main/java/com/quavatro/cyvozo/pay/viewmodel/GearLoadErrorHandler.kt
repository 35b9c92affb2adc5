/*
 * Handles a failed gear-list load from PurseViewModel.loadGears by logging the error message and
 * showing it in a toast.
 */
package com.quavatro.cyvozo.pay.viewmodel

import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer

internal object GearLoadErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(e: Throwable) {
        AppLogger.e("获取充值档位信息失败, " + e.message)
        ToastUtils.show("获取充值信息失败：" + e.message)
    }
}
