/*
 * Shows a failure toast and logs the throwable's message for any error it receives; the view model
 * passes it as the error handler of its rank request.
 */
package com.quavatro.cyvozo.business.audio.club.view

import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer

internal object ErrorLogger: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        logError(e)
    }

    private fun logError(e: Throwable) {
        ToastUtils.show("获取贡献榜失败!!!")
        AppLogger.e("MakeFriendLoveListDialog:获取贡献榜失败!!!" + e.message)
    }
}
