/*
 * Runs one createLive request per prepareLive call and reports its progress as PrepareState values
 * in state. It posts loading on subscribe, then either the LiveModel with code 0 or a failure with
 * a code and message.
 */
package com.quavatro.cyvozo.business.user.live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.business.user.live.repo.CreateLiveRepo
import com.quavatro.cyvozo.common.plugin.model.LiveModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class PrepareLiveViewModel : ViewModel() {

    val state = MutableLiveData<PrepareState?>()

    private val disposables = CompositeDisposable()

    fun prepareLive(mode: Int) {
        disposables.add(CreateLiveRepo.createLive(mode)
            .doOnSubscribe(Consumer {state.value = PrepareState(true, null, -1, "")})
            .subscribe(Consumer { live: LiveModel ->
                state.value = PrepareState(false, live, 0, "")
            }, Consumer { error: Throwable ->
                if (error is ApiException) {
                    // An ApiException supplies its own error code; any other error is reported
                    // with -1 and its message.
                    state.value = PrepareState(false, null, error.error, error.message)
                } else {
                    state.value = PrepareState(false, null, -1, error.message)
                }
            }))
    }

    override fun onCleared() {
        // Clearing disposes pending requests, so no result is posted after the ViewModel is
        // cleared.
        disposables.clear()
        super.onCleared()
    }
}
