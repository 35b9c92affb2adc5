/*
 * Loads the current room's labels and its selected label, and sends label changes to the server.
 * Both operations read the live id from ClubManager and do nothing when it is null or empty.
 * Results are published through LiveData for the screen to observe, and failures are logged rather
 * than thrown.
 */
package com.quavatro.cyvozo.business.audio.audience.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomLabelModel
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.audio.repo.RoomLabelRepo
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.utils.showToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoomLabelViewModel : ViewModel() {

    val labels = MutableLiveData<List<RoomLabelModel>>()
    /**
     * Holds the label id confirmed by the last successful update.
     */
    val selectedSignId = MutableLiveData<Int>()

    fun loadLabels() {
        val liveId = ClubManager.getInstance().liveId
        if (liveId.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch {
            try {
                // Both requests run one after the other on the IO dispatcher. If either result is
                // null or not successful, nothing is published.
                val (allRoomLabelResult, currentRoomLabelResult) = withContext(Dispatchers.IO) {
                    RoomLabelRepo.fetchAllLabels(liveId) to RoomLabelRepo.fetchNowLabel(liveId)
                }
                 if (allRoomLabelResult == null||!allRoomLabelResult.success()||currentRoomLabelResult==null||!currentRoomLabelResult.success()) {
                    "".showToast()
                    AppLogger.logError("${allRoomLabelResult?.message},currentRoomLabelResult.${currentRoomLabelResult?.message}" )
                    return@launch
                }

                 val  select=currentRoomLabelResult.data
                 val  allRoomLabel=allRoomLabelResult.data
                 // Id 0 is the default entry placed first in the list; it is selected only when
                 // the current label id is 0.
                 val defRoomLabel=RoomLabelModel(0, select = select.id==0)

                // For example, a current id of 5 with fetched ids [3, 5] gives [0, 3, 5], with
                // only 5 marked selected.
                if (select.id!=0) {
                    for (labelModel in allRoomLabel) {
                        if (labelModel.id == select.id) {
                            labelModel.select=true
                        }
                    }
                }
                allRoomLabel.add(0,defRoomLabel)
                // The same list that was marked and prefixed above is the one published.
                labels.value = allRoomLabelResult.data
            } catch (e: Exception) {
                AppLogger.logError("RoomLabelViewModel getAllRoomLabel Exception:${e.message}" )
            }
        }
    }

    fun updateRoomLabel(signId: Int) {
        val liveId = ClubManager.getInstance().liveId
        if (liveId.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch {
            try {
                val updateRoomLabelResult = RoomLabelRepo.updateLabel(liveId, signId)
                if (updateRoomLabelResult == null || !updateRoomLabelResult.success()) {
                    "${updateRoomLabelResult?.message}".showToast()
                    AppLogger.logError("RoomLabelViewModel updateRoomLabel\uff1a${updateRoomLabelResult?.message}" )
                    return@launch
                }
                // Set only after a successful update, so the screen moves the check mark only once
                // the server accepts the change.
                selectedSignId.value = signId
            }catch (e:Exception){
                "".showToast()
                AppLogger.logError("RoomLabelViewModel updateRoomLabel Exception:${e.message}" )
            }
        }

    }

}
