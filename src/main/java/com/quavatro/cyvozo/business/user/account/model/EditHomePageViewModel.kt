/*
 * Sends profile edits and user info requests through UserInfoCtrl and reports the outcomes.
 * Nickname and description edits share one callback. A missing result shows a failure toast and
 * posts NickLiveData(0, null), and a failed request posts the server code and message. A success
 * stores any returned user in UserManager and posts event 50103 with argument 1. The user info
 * callback posts the same event with 0 when a user comes back.
 */
package com.quavatro.cyvozo.business.user.account.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult
import com.quavatro.cyvozo.business.user.entity.UserResultModel
import com.quavatro.cyvozo.mechanism.event.EventManager
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.HttpCallback
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable

class EditHomePageViewModel : ViewModel() {

    val nickLiveData = MutableLiveData<NickLiveData>()


    private val updateNickCallback = object : HttpCallback<ModelHttpResponse<UserModifyResult>> {
        override fun onSuccess(response: ModelHttpResponse<UserModifyResult>?) {
            if (response == null || response.result == null) {
                ToastUtils.show(ContextUtils.getString(R.string.operation_failure))
                nickLiveData.value = NickLiveData(0,null)
                return
            }
            if (response.result?.user != null) {
                UserManager.ins().setUser(response.result?.user)
            }
            // Success never touches nickLiveData, so observers learn of it only through this
            // event.
            EventManager.getInstance().post(50103,1,0,null)
        }

        override fun onFail(code: Int, msg: String) {
            nickLiveData.value = NickLiveData(code,msg)
        }
    }

    private val userInfoCallback = object : HttpCallback<ModelHttpResponse<UserResultModel>> {
        override fun onSuccess(response: ModelHttpResponse<UserResultModel>?) {

            if (response == null || response.result == null) return
            if (response.result?.user != null) response.result?.user?.let {
                EventManager.getInstance().post(50103,0,0,null)
            }

        }

        override fun onFail(code: Int, msg: String) {

        }
    }

    fun updateUserNickName(s: String?) {
        val param = UserInfoEditParam()
        // Only nick is set on the param, so the request carries just this field.
        param.nick = s
        UserInfoCtrl.updateUserProfile(updateNickCallback, param).subscribe()
    }
    fun updateUserDescription(s: String?) {
        val param = UserInfoEditParam()
        param.description = s
        UserInfoCtrl.updateUserProfile(updateNickCallback, param).subscribe()
    }

    /**
     * Takes a caller-filled param and passes neither callback of this class, so nickLiveData is
     * not updated here.
     */
    fun updateUserInfo(info: UserInfoEditParam,) {
        UserInfoCtrl.updateUserProfile(info).subscribe()
    }

    /**
     * Returns the Observable without subscribing, unlike the update methods; userInfoCallback
     * receives the reply.
     */
    fun getUserInfo(): Observable<ModelHttpResponse<UserResultModel>> {
        return UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.ins().getUid())
    }


}
