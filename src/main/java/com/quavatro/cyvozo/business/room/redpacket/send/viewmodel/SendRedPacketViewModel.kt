/*
 * Sends a red packet through the repository and reports the outcome as one integer code on
 * codeLiveData; pending sends are disposed when the view model is cleared.
 */
package com.quavatro.cyvozo.business.room.redpacket.send.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.logger.AppLogger

/**
 * 用户发红包视图模型
 */
class SendRedPacketViewModel : ViewModel() {

    /**
     * Gets the response code on success, the ApiException error code on an API failure, and -1 on
     * any other error.
     */
    val codeLiveData = MutableLiveData<Int>()

    private val pendingSendCancels = mutableListOf<() -> Unit>()

    fun sendRedPacket(
        amount: Long,
        amountType: Int,
        number: Int,
        point: Int,
        level: Int,
        liveId: String
    ) {
        val sendDisposable = RedPacketRepository.sendRedPacket(
            amount,
            amountType,
            number,
            point,
            level,
            liveId
        ).subscribe(
            { codeLiveData.value = it.code },
            { err ->
                AppLogger.e(err.message)
                ToastUtils.show(err.message)
                // Only ApiException carries an error code, so any other Throwable maps to -1 and
                // observers still get a value.
                if (err is ApiException) {
                    codeLiveData.value = err.error
                } else {
                    codeLiveData.value = -1
                }
            }
        )
        pendingSendCancels.add { sendDisposable.dispose() }
    }

    override fun onCleared() {
        // Disposing each stored send stops its callbacks from writing to codeLiveData after
        // clearing.
        pendingSendCancels.forEach { it() }
        pendingSendCancels.clear()
        super.onCleared()
    }
}
