/*
 * Error handler for LiveRepository.updateRoomTag: the constructor flag decides whether the
 * throwable's message is toasted, while the failure is logged regardless of that flag.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer

internal class UpdateErrorConsumer(
        private val showToast: Boolean
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        showErrorToast(t)
    }

    fun showErrorToast(t: Throwable) {
        if (showToast) {
            ToastUtils.show(t.message.toString())
        }
        AppLogger.e("更新房间标签失败：" + t.message)
    }
}
