/*
 * Holds the current user's follow, fan and group counts. They are fetched from UserInfoCtrl each
 * time the LiveData becomes active and kept until a later successful fetch.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 关注、粉丝、群组数量
 */
class RelationLiveData : MutableLiveData<UserNumrelationsModel?>() {
    private var subscription: Subscription? = null

    override fun onActive() {
        super.onActive()
        // When signed out, no request is made and the value stays as it was.
        if (!UserManager.ins().isLogin()) return
        // A failed fetch keeps the last counts.
        subscription = UserInfoCtrl
            .getRelationNum(null, UserManager.ins().uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null && response.isSuccess && response.resultEntity != null) {
                    // Set on the main thread because of observeOn. A reply that is not a success,
                    // or that has no entity, leaves the value alone.
                    value = response.resultEntity
                }
            }, { e ->
                AppLogger.e("RelationLiveData, get relation numbers error: ${e.message}")
            })
    }

    override fun onInactive() {
        // Unsubscribed when the last observer leaves, so a late reply is not delivered. The next
        // activation fetches again.
        subscription?.unsubscribe()
        super.onInactive()
    }
}
