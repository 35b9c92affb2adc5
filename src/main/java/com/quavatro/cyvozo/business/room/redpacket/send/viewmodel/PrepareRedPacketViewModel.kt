/*
 * Loads the red packet sending config from the repository and publishes it through configLiveData;
 * every request started is disposed when the view model is cleared.
 */
package com.quavatro.cyvozo.business.room.redpacket.send.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketConfigModel

/**
 * 准备发送红包
 *
 */
class PrepareRedPacketViewModel : ViewModel() {

    /**
     * Holds the loaded config, or null after a failed request, so observers can tell failure from
     * success.
     */
    val configLiveData = MutableLiveData<RedPacketConfigModel?>()

    private val configRequestDisposers = mutableListOf<() -> Unit>()

    fun loadRedPacketConfig() {
        val request = RedPacketRepository.getRedPacketConfig().subscribe(
            { model -> configLiveData.value = model },
            {
                ToastUtils.show(it.message)
                configLiveData.value = null
            }
        )
        // Each call adds its own disposer, so repeated loads all stay cancellable until onCleared.
        configRequestDisposers.add { request.dispose() }
    }

    override fun onCleared() {
        configRequestDisposers.forEach { it() }
        configRequestDisposers.clear()
        super.onCleared()
    }
}
