/*
 * Holds the rank result for the dialog: fetchRank subscribes to the repository request, successful
 * results are posted to the LiveData the dialog observes, unsuccessful ones only show a toast, and
 * stream errors go to ErrorLogger.
 */
package com.quavatro.cyvozo.business.audio.club.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModelResult
import com.quavatro.cyvozo.business.audio.repo.MakeFriendRepo

class MakeFriendLoveListViewModel : ViewModel() {
    private val liveData = MutableLiveData<MakeFriendLoveModelResult>()

    fun getResult(): MutableLiveData<MakeFriendLoveModelResult> {
        return liveData
    }

    fun fetchRank(
        liveId: String?,
        targetId: Int?,
        uid: Int,
        rankStart: Int,
        rankCount: Int,
        rankType: String
    ) {
        MakeFriendRepo.fetchMakeFriendLove(liveId, targetId, uid, rankStart, rankCount, rankType)
            .subscribe(
                { result -> handleResult(result) },
                ErrorLogger
            )
    }

    private fun handleResult(result: MakeFriendLoveModelResult?) {
        if (result != null && result.success()) {
            // setValue must run on the main thread, so the repository's observable has to deliver
            // its results there.
            liveData.value = result
        } else {
            ToastUtils.show("获取贡献榜失败!!!:")
        }
    }
}
