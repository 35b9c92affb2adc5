/*
 * Loads a user profile by uid from UserProfileRepository and publishes the outcome to
 * detailLiveData. The success action wraps the user, possibly null, with true, and the error
 * action posts false with no user.
 */
package com.quavatro.cyvozo.business.user.account.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.user.account.UserProfileRepository
import com.quavatro.cyvozo.common.plugin.model.UserModel
import rx.functions.Action1

class UserInfoDetailViewModel : ViewModel() {

    val detailLiveData = MutableLiveData<DetailLiveData>()


    fun getUserModel(uid: Int) {
        UserProfileRepository.getUserProfile(uid).subscribe(object : Action1<UserModel?> {
            override fun call(userModel: UserModel?) {
                // The value is set directly rather than posted, so the subscription must deliver
                // on the main thread.
                detailLiveData.value = DetailLiveData(true,userModel)
            }
        },object :Action1<Throwable?> {
            override fun call(t: Throwable?) {
                detailLiveData.value = DetailLiveData(false,null)
            }
        })
    }
}
