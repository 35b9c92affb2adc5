/*
 * Loads the room's announcement details and its current label and submits edited room info, each
 * in a viewModelScope coroutine that publishes through LiveData. Failures are logged; a failed
 * detail load or a thrown update also shows a toast.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galleza.android.network.ApiBaseResult
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomLabelModel
import com.quavatro.cyvozo.business.audio.repo.LiveInfoRepo
import com.quavatro.cyvozo.business.audio.repo.RoomAnnouncementModel
import com.quavatro.cyvozo.business.audio.repo.RoomLabelRepo
import com.quavatro.cyvozo.business.audio.repo.UpdateLiveInfoParam
import com.quavatro.cyvozo.logger.AppLogger
import kotlinx.coroutines.launch

/**
 * 房间信息编辑：读取公告/标题/背景/标签，读取当前房间标签，提交修改
 */
class MultiAnnouncementViewModel : ViewModel() {

    val announcement = MutableLiveData<RoomAnnouncementModel>()
    val result = MutableLiveData<ApiBaseResult>()
    val label = MutableLiveData<RoomLabelModel>()

    fun getDetail(id: String, liveType: String, subLiveType: String, creatorUid: Int) {
        // viewModelScope runs on the main thread and is cancelled when the ViewModel is cleared,
        // so setting value directly is allowed.
        viewModelScope.launch {
            try {
                val model = LiveInfoRepo.fetchAnnouncement(id, liveType, subLiveType, creatorUid)
                // announcement changes only on success; otherwise the server message is shown and
                // observers hear nothing.
                if (model.success()) {
                    announcement.value = model
                } else {
                    ToastUtils.show(model.message)
                }
            } catch (e: Exception) {
                AppLogger.e("MultiAnnouncementViewModel getDetail Exception:${e.message}")
            }
        }
    }

    fun getLabel(liveId: String) {
        // An empty id is not requested; a failed label fetch is ignored, leaving label unchanged.
        if (liveId.isEmpty()) return
        viewModelScope.launch {
            try {
                val labelResult = RoomLabelRepo.fetchNowLabel(liveId)
                if (labelResult.success()) {
                    label.value = labelResult.data
                }
            } catch (e: Exception) {
                AppLogger.e("MultiAnnouncementViewModel getLabel Exception:${e.message}")
            }
        }
    }

    fun updateLiveInfo(param: UpdateLiveInfoParam) {
        viewModelScope.launch {
            try {
                // The response is posted whether or not it succeeded, so observers must check it
                // themselves.
                result.value = LiveInfoRepo.updateLiveInfo(param)
            } catch (e: Exception) {
                AppLogger.e("MultiAnnouncementViewModel updateLiveInfo Exception:${e.message}")
                ToastUtils.show(e.message)
            }
        }
    }
}
