/*
 * Backs a room invite screen: it loads the current user's mutual-follow list page by page,
 * searches followings and keeps only the mutual ones, and sends an invite for a live room. List
 * results and the loading flag reach the UI through LiveData fields that are set on the main
 * thread. Invite outcomes go through two stateless handler objects that log and show toasts, not
 * through LiveData.
 */
package com.quavatro.cyvozo.business.room.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.room.GameRoomNetManage
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowManager
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class RoomInviteUserViewModel : ViewModel() {

    val mutualUsers = MutableLiveData<ArrayList<UserFollowingOrFanModel>>()
    /**
     * Updated only on success; an error keeps the previous value. A null response or null data
     * gives 0.
     */
    var total = 0
    val searchResults = MutableLiveData<ArrayList<UserFollowingOrFanModel>>()
    val loading = MutableLiveData<Boolean>()

    fun loadMutualUsers(page: Int, count: Int) {
        // Set back to false on both the success and the error path.
        loading.value = true

        // The result is moved to the main thread before LiveData is touched, because setting a
        // LiveData value must happen there.
        UserInfoCtrl.getMutual(UserManager.ins().uid, page, count, null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                total = it?.data?.total ?: 0
                loading.value = false
                // This can post null when the response or its data is missing.
                mutualUsers.value = it?.data?.users
            }, {
                loading.value = false
                AppLogger.e("getFriendsList throwable:$it")
                ToastManager.show("")
            })
    }

    fun inviteFriends(liveId: String, type: Int) {
        // There is no observeOn here, so both handlers run on whatever thread the request emits
        // on.
        GameRoomNetManage.inviteFriends(liveId, type)
            .subscribe(InviteSuccessHandler, InviteErrorHandler)
    }

    fun searchFriends(keyword: String, landscape: Int, forward: Int) {
        // The mutual filter runs inside map on the upstream thread, before the switch to the main
        // thread. Its result is copied into an ArrayList to match the LiveData type. Errors are
        // only logged, so searchResults keeps its previous list.
        FollowManager.getInstance().queryFollowings(keyword, landscape, forward)
            .map { MutualFilter.filterMutual(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ searchResults.value = ArrayList(it) }, {
                AppLogger.e("searchFriends throwable:$it")
            })
    }

    // Keeps only users that follow each other with the current user
    private object MutualFilter {
        fun filterMutual(list: List<UserFollowingOrFanModel>): List<UserFollowingOrFanModel> {
            return mutableListOf<UserFollowingOrFanModel>().apply {
                for (model in list) {
                    // This is an exact, case-sensitive string match, and a null relation is
                    // dropped.
                    if (model.relation == "mutual") {
                        add(model)
                    }
                }
            }
        }
    }

    private object InviteSuccessHandler : Action1<BaseModel?> {
        fun showResult(userModel: BaseModel?) {
            // A null model counts as a failure and produces a null hint.
            val hint = if (userModel?.isSuccess == true) "" else userModel?.error_msg
            ToastManager.getInstance(ContextUtils.getContext()).showToast(hint)
        }

        override fun call(userModel: BaseModel?) {
            showResult(userModel)
        }
    }

    private object InviteErrorHandler : Action1<Throwable> {
        fun logError(throwable: Throwable) {
            AppLogger.e("inviteFriends throwable:$throwable")
            ToastManager.show("")
        }

        override fun call(throwable: Throwable) {
            logError(throwable)
        }
    }
}
