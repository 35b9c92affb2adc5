/*
 * Loads the receive details of one red packet and exposes them through detailResult. It posts null
 * on a non-success response or a thrown error. Failures are only logged, with no toast, so the
 * view decides how to present an empty result.
 */
package com.quavatro.cyvozo.business.room.redpacket.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galleza.android.network.ApiDataResult
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketReceiveDetailModel
import com.quavatro.cyvozo.logger.AppLogger

class RedPacketReceiverViewModel : ViewModel() {

    val detailResult = MutableLiveData<RedPacketReceiveDetailModel>()

    /**
     * liveId may be null and is forwarded to the repository unchanged.
     */
    fun queryReceiveDetail(liveId: String?, redPacketId: String) {
        RedPacketRepository.getReceiveDetail(liveId, redPacketId).subscribe({
            handleResult(it)
        }, {
            handleError(it)
        })
    }

    private fun handleResult(result: ApiDataResult<RedPacketReceiveDetailModel>) {
        if (result.success()) {
            detailResult.value = result.data
        } else {
            AppLogger.e(result.message)
            detailResult.value = null
        }
    }

    private fun handleError(e: Throwable) {
        AppLogger.e(e.message)
        detailResult.value = null
    }


}
