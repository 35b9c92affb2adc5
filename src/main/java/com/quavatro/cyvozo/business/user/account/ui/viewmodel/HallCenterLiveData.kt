/*
 * Holds the hall center switch, which is fetched on every activation and cancelled on
 * deactivation. postValue lets results arrive on any thread, and any error publishes false.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager
import rx.Subscription

class HallCenterLiveData : MutableLiveData<Boolean>() {
    private var subscription: Subscription? = null

    override fun onActive() {
        super.onActive()
        subscription = SwitchNetManager
            .fetchHallCenterEnable()
            .subscribe(::postValue, { postValue(false) })
    }

    override fun onInactive() {
        subscription?.unsubscribe()
        super.onInactive()
    }
}
