/*
 * Loads the MVP privilege info for one PK round into LiveData, then submits the privilege the user
 * picks and publishes whether that worked. The submission reuses the live ID, winner and PK ID
 * from the loaded info, so requestPrivilegeInfo has to succeed before selectPrivilege does
 * anything. Both results are posted on the main thread. Only the info request is disposed in
 * onCleared.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkMVPPrivilegeInfoModel
import com.quavatro.cyvozo.business.room.pk.repo.PkMVPRepository
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class RoomPkMVPPrivilegeViewModel : ViewModel() {
    val privilegeInfo = MutableLiveData<RoomPkMVPPrivilegeInfoModel?>()
    val selectResult = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    fun selectPrivilege(privilege: Int) {
        // With no loaded info nothing is submitted, and selectResult is not updated either.
        if (privilegeInfo.value == null) {
            return
        }
        // Not disposed in onCleared: giving up sends -1 as the dialog closes at once.
        PkMVPRepository.submitMvp(
            privilege,
            privilegeInfo.value?.pkedLiveid ?: "",
            privilegeInfo.value?.winner ?: "",
            privilegeInfo.value?.pkId ?: ""
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null response, or one whose success() is not true, counts as a failure.
                selectResult.value = (it?.success() == true)
            }, {
                selectResult.value = false
                AppLogger.e("RoomPkMVPPrivilegeViewModel reqSelectPrivilegeProps exception:${it?.message}")
            })
    }

    fun requestPrivilegeInfo(liveId: String, pkId: String) {
        PkMVPRepository.getMvpInfo(liveId, pkId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                privilegeInfo.value = it?.data
            }, {
                // Clearing the info on error also makes later selectPrivilege calls return early.
                privilegeInfo.value = null
                AppLogger.e("AudioRoomPkPrivilegeHandler handler exception:${it.message}")
            }).let { disposables.add(it) }
    }

    override fun onCleared() {
        // Disposing the info request keeps a late response from writing to LiveData after the
        // ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }

}
