/*
 * Success handler for LiveRepository.updateRoomTag; it ignores the returned result and shows a
 * fixed confirmation toast only when constructed with showToast true.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import io.reactivex.functions.Consumer

internal class UpdateSuccessConsumer(
        private val showToast: Boolean
) : Consumer<ApiBaseResult> {
    override fun accept(t: ApiBaseResult) {
        showSuccessToast(t)
    }

    fun showSuccessToast(t: ApiBaseResult) {
        if (showToast) {
            ToastUtils.show("更新房间标签成功")
        }
    }
}
