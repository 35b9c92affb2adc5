/*
 * Runs the open-red-packet flow against RedPacketRepository. Each of the four request methods
 * subscribes to one repository call and keeps that subscription in a shared CompositeDisposable.
 * The outcome goes into that method's own LiveData. Query and grab both produce
 * RedPacketResultModel but publish to separate LiveData, so the view can tell a look-up from a
 * grab. Failures post null, or false for successFlag. Query, grab and gift-back failures also
 * toast and log. All pending subscriptions are disposed when the ViewModel is cleared.
 */
package com.quavatro.cyvozo.business.room.redpacket.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.SendGiftBackRedPacketModel
import com.quavatro.cyvozo.logger.AppLogger

import io.reactivex.disposables.CompositeDisposable

class OpenRedPacketViewModel : ViewModel() {

    val openResult = MutableLiveData<RedPacketResultModel>()

    val grabResult = MutableLiveData<RedPacketResultModel>()

    val giftBackResult = MutableLiveData<SendGiftBackRedPacketModel>()

    /**
     * Holds the outcome of checkRedPacket. It is false both for a non-success response and for a
     * thrown error, so observers cannot tell the two apart.
     */
    val successFlag = MutableLiveData<Boolean>()

    /**
     * Collects every subscription these methods start, so onCleared can dispose them together.
     */
    private val disposables = CompositeDisposable()

    fun queryRedPacket(liveId: String, redPacketId: String) {
        disposables.add(RedPacketRepository.queryRedPacket(liveId, redPacketId).subscribe({
            handleResult(it)
        }, {
            handleError(it)
        }))
    }

    fun grabRedPacket(liveId: String, redPacketId: String) {
        disposables.add(RedPacketRepository.openRedPacket(liveId, redPacketId).subscribe({
            handleGrabResult(it)
        }, {
            handleGrabError(it)
        }))
    }

    fun returnGift(giftId: Int, redPacketId: String, liveId: String) {
        disposables.add(RedPacketRepository.sendGiftBackRedPacket(giftId, redPacketId, liveId).subscribe({
            handleGiftBackResult(it)
        }, {
            handleGiftBackError(it)
        }))
    }

    /**
     * Sends both the current and the given red packet id to noticeNextRedPacket. Only success or
     * failure is reported back, through successFlag.
     */
    fun checkRedPacket(liveId: String, curRedPacketId: String, redPacketId: String) {
        disposables.add(RedPacketRepository.noticeNextRedPacket(liveId, curRedPacketId, redPacketId).subscribe({
            handleBaseResult(it)
        }, {
            handleBaseError(it)
        }))
    }

    override fun onCleared() {
        // clear disposes pending requests, so no handler writes LiveData after the ViewModel is
        // gone, and it leaves the container reusable.
        disposables.clear()
        super.onCleared()
    }

    /**
     * A non-success result posts null instead of keeping the previous value. Observers therefore
     * see each failed query as a null emission, and the grab and gift-back handlers follow the
     * same pattern.
     */
    private fun handleResult(result: ApiDataResult<RedPacketResultModel>) {
        if (result.success()) {
            openResult.value = result.data
        } else {
            openResult.value = null
            ToastUtils.show(result.message)
            AppLogger.e("查询红包出错：${result.message}")
        }
    }

    private fun handleError(e: Throwable) {
        openResult.value = null
        ToastUtils.show(e.message)
        AppLogger.e("查询红包出错：${e.message}")
    }

    private fun handleGrabResult(result: ApiDataResult<RedPacketResultModel>) {
        if (result.success()) {
            grabResult.value = result.data
        } else {
            grabResult.value = null
            ToastUtils.show(result.message)
            AppLogger.e("抢红包出错：${result.message}")
        }
    }

    private fun handleGrabError(e: Throwable) {
        grabResult.value = null
        ToastUtils.show(e.message)
        AppLogger.e("抢红包出错：${e.message}")
    }

    private fun handleGiftBackResult(result: ApiDataResult<SendGiftBackRedPacketModel>) {
        if (result.success()) {
            giftBackResult.value = result.data
        } else {
            giftBackResult.value = null
            // Toasts only when a message is present, while the log line below still runs with
            // whatever message exists.
            result?.message?.let { ToastUtils.show(it) }
            AppLogger.e("回赠礼物出错：${result.message}")
        }
    }

    private fun handleGiftBackError(e: Throwable) {
        giftBackResult.value = null
        e?.message?.let { ToastUtils.show(it) }
        AppLogger.e("回赠礼物出错：${e.message}")
    }

    private fun handleBaseResult(result: ApiBaseResult) {
        successFlag.value = result.success()
    }

    private fun handleBaseError(e: Throwable) {
        // The throwable is not inspected; any error counts as a failure.
        successFlag.value = false
    }


}
