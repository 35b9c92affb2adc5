/*
 * Fetches tag options on each loadOptions call and publishes them in optionData. A failure logs
 * the error and publishes null, which the dialog treats as a signal to close.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomTagOption
import com.quavatro.cyvozo.business.audio.repo.LiveRepository
import com.quavatro.cyvozo.logger.AppLogger

class RoomTagOptionsViewModel : ViewModel() {

    val optionData: MutableLiveData<RoomTagOption> = MutableLiveData()

    fun loadOptions() {
        LiveRepository.getOptionTags().subscribe({
            optionData.value = it
        }, {
            optionData.value = null
            AppLogger.e("获取房间标签列表失败：${it.message}")
        })
    }
}
