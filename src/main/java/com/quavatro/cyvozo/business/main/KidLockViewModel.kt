/*
 * Checks a kid-lock password with the server through KidLockApi and publishes whether it matched
 * in unlockedLiveData. A network error only shows a toast with the throwable's message and
 * publishes nothing.
 */
package com.quavatro.cyvozo.business.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import io.reactivex.functions.Consumer

class KidLockViewModel : ViewModel() {
    val unlockedLiveData = MutableLiveData<Boolean>()

    private object ErrorToastHandler : Consumer<Throwable> {

        private fun showErrorToast(it: Throwable) {
            ToastUtils.show(it.message)
        }

        override fun accept(t: Throwable) {
            showErrorToast(t)
        }
    }

    fun unlock(password: String) {
        ApiServiceCreator.create(KidLockApi::class.java)
                .checkKidLock(password)
                .compose(ResultTransformer(false))
                .subscribe({
                    // postValue works from any thread. A response value of 1 posts true, and any
                    // other value posts false.
                    unlockedLiveData.postValue(it.unlocked == 1)
                }, ErrorToastHandler)
    }
}
