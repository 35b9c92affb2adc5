/*
 * Keeps the latest room information for a screen: loadRoomInformation subscribes to the fetcher
 * and puts each result into liveData, while errors go to a logger instead of observers.
 */
package com.quavatro.cyvozo.business.room.information.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.room.information.api.RoomInformationFetcher
import com.quavatro.cyvozo.business.room.information.entity.RoomInformationModel
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer

class InformationViewModel : ViewModel() {
    val liveData = MutableLiveData<RoomInformationModel>()

    fun loadRoomInformation(liveId: String) {
        RoomInformationFetcher.fetchRoomInformation(liveId)
                .subscribe({
                    // The value setter only works on the main thread, and this method sets no
                    // scheduler itself.
                    liveData.value = it
                }, ErrorLogger)
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            logLoadError(e)
        }

        private fun logLoadError(e: Throwable) {
            AppLogger.e("获取房间（厅）信息失败：${e.message}")
        }
    }
}
