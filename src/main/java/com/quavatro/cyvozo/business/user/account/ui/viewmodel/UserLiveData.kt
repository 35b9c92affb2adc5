/*
 * Holds the current user for the "my" page. On activation it first shows the stored user, then
 * fetches the profile from UserProfileRepository, stores the result and publishes it.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quavatro.cyvozo.business.user.account.UserProfileRepository
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 当前用户信息（我的页）
 */
class UserLiveData : MutableLiveData<UserModel?>() {
    private var subscription: Subscription? = null

    override fun onActive() {
        super.onActive()
        // The stored user is shown at once; the fetched one replaces it and is stored too.
        val current = UserManager.ins().currentUser()
        // Seeded only while empty, so a user fetched earlier is not replaced by the stored one.
        // Seeding happens even when the login check below fails.
        if (value == null && current != null) {
            value = current
        }
        // When signed out, no fetch is made, so observers keep whatever was seeded above.
        if (!UserManager.ins().isLogin()) return
        subscription = UserProfileRepository
            .getUserProfile(UserManager.ins().uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                if (user != null) {
                    // Stored before it is published, so an observer reading UserManager sees the
                    // same user it was handed.
                    UserManager.ins().updateUser(user)
                    value = user
                }
            }, { e ->
                AppLogger.e("UserLiveData, get user info error: ${e.message}")
            })
    }

    override fun onInactive() {
        // Drops the fetch when the last observer leaves. The next activation starts a new one.
        subscription?.unsubscribe()
        super.onInactive()
    }
}
