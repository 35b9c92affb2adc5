/*
 * Queries one red packet before it is shown and reports a RedPacketQueryResult pairing a status
 * code with optional data. The view can then branch on the code instead of on a plain success
 * flag.
 */
package com.quavatro.cyvozo.business.room.redpacket.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.logger.AppLogger

class PrepareShowRedPacketViewModel : ViewModel() {

    val queryResult = MutableLiveData<RedPacketQueryResult>()

    fun queryRedPacket(liveId: String, redPacketId: String) {
        RedPacketRepository.queryRedPacket(liveId, redPacketId).subscribe({
            handleResult(it)
        }, {
            handleError(it)
        })
    }

    private fun handleResult(result: ApiDataResult<RedPacketResultModel>) {
        // Success and failure responses are both forwarded with their server code; data may be
        // null on a failure.
        queryResult.value = RedPacketQueryResult(result.code, result.data)
    }

    private fun handleError(e: Throwable?) {
        ToastUtils.show(e?.message)
        // An ApiException supplies its own error code. Any other throwable maps to -1, giving
        // RedPacketQueryResult(-1, null).
        queryResult.value = when (e) {
            is ApiException -> RedPacketQueryResult(e.error, null)
            else -> RedPacketQueryResult(-1, null)
        }
        AppLogger.e("PrepareShowRedPacketViewModel-queryRedPacket-error:${e?.message}")
    }
}
