package com.quavatro.cyvozo.business.room.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminModel
import com.quavatro.cyvozo.business.user.account.UserProfileRepository
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel
import com.quavatro.cyvozo.network.http.HttpCallback
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import com.quavatro.cyvozo.business.user.entity.UserResultModel
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * Data of the room user card (RoomUserInfoDialog): the user's profile, the viewer's relation to
 * the user, whether the viewer is a super admin, and the results of follow, unfollow, block and
 * unblock. Every answer is delivered through LiveData on the main thread.
 */
class RoomUserInfoViewModel : ViewModel() {

    private val userInfoLiveData = MutableLiveData<UserModel?>()
    private val relationLiveData = MutableLiveData<UserRelationModel?>()
    private val superAdminLiveData = MutableLiveData<Boolean>()
    private val followStateLiveData = MutableLiveData<Boolean>()
    private val unfollowStateLiveData = MutableLiveData<Boolean>()
    private val blockStateLiveData = MutableLiveData<Boolean>()
    private val subscriptions = CompositeSubscription()
    private var userId = 0

    fun getUserInfoLiveData(): LiveData<UserModel?> = userInfoLiveData

    fun getRelationLiveData(): LiveData<UserRelationModel?> = relationLiveData

    fun getSuperAdminLiveData(): LiveData<Boolean> = superAdminLiveData

    /** true once a follow request succeeded (the user is followed now). */
    fun getFollowStateLiveData(): LiveData<Boolean> = followStateLiveData

    /** The following flag after an unfollow request (false once it succeeded). */
    fun getUnfollowStateLiveData(): LiveData<Boolean> = unfollowStateLiveData

    /** Whether the viewer has blocked the user. */
    fun getBlockStateLiveData(): LiveData<Boolean> = blockStateLiveData

    /** The room of the shown user: a user's own room is keyed by the user's id. */
    fun getLiveId(): String? = if (userId > 0) userId.toString() else null

    /**
     * Loads the profile (in the context of the current live), the relation, the block state and
     * the viewer's super admin permission. A failed profile load delivers null.
     */
    fun loadUserInfo(uid: Int?, liveId: String?) {
        uid ?: return
        userId = uid
        subscriptions.add(UserInfoCtrl.getUserInfo(object : HttpCallback<ModelHttpResponse<UserResultModel>> {
            override fun onSuccess(response: ModelHttpResponse<UserResultModel>) {
                userInfoLiveData.postValue(response.data?.user)
            }

            override fun onFail(code: Int, message: String?) {
                userInfoLiveData.postValue(null)
            }
        }, uid, liveId ?: "").subscribe({}, { userInfoLiveData.postValue(null) }))

        UserInfoCtrl.getImpl().getUserRelation(object : UserRelationListener.RelationCallback {
            override fun onRelationLoaded(model: UserRelationModel?) {
                relationLiveData.postValue(model)
            }

            override fun onRelationError(errorCode: Int, errorString: String?) {
                relationLiveData.postValue(null)
            }
        }, uid)

        subscriptions.add(UserProfileRepository.checkBlocked(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ blockStateLiveData.value = it == true }, { logError("block state", it) }))

        subscriptions.add(SuperAdminModel.getSuperAdminPermission()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ superAdminLiveData.value = it?.data?.isSuper == 1 }, { logError("super admin", it) }))
    }

    fun follow(user: UserModel?) {
        user ?: return
        subscriptions.add(UserInfoCtrl.followUserHttp(user, object : UserRelationListener.FollowStatusCallback {
            override fun onStart() {
            }

            override fun onFollowStatus(isFollowed: Boolean) {
                followStateLiveData.postValue(isFollowed)
            }

            override fun onFail() {
            }
        }).subscribe({}, { logError("follow", it) }))
    }

    fun unfollow(user: UserModel?) {
        user ?: return
        subscriptions.add(UserInfoCtrl.unfollowUserHttp(user, object : UserRelationListener.FollowStatusCallback {
            override fun onStart() {
            }

            override fun onFollowStatus(isFollowed: Boolean) {
                unfollowStateLiveData.postValue(isFollowed)
            }

            override fun onFail() {
            }
        }).subscribe({}, { logError("unfollow", it) }))
    }

    fun blockUser(uid: Int?) {
        uid ?: return
        subscriptions.add(UserProfileRepository.blockUser(uid).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it == true) blockStateLiveData.value = true }, { logError("block", it) }))
    }

    fun unblockUser(uid: Int?) {
        uid ?: return
        subscriptions.add(UserProfileRepository.unblockUser(uid).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it == true) blockStateLiveData.value = false }, { logError("unblock", it) }))
    }

    private fun logError(what: String, t: Throwable?) {
        AppLogger.e("RoomUserInfoViewModel $what failed: ${t?.message}")
    }

    override fun onCleared() {
        subscriptions.clear()
        super.onCleared()
    }
}
