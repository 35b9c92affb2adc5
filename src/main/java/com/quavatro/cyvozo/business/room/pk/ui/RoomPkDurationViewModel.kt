/*
 * Backs a PK duration purchase screen: addDuration and fetchConfig subscribe to
 * PkDurationRepository and publish outcomes through successLiveData and configLiveData for the UI
 * to observe. All subscriptions share one CompositeDisposable, cleared in onCleared so late
 * responses stop updating state.
 */
package com.quavatro.cyvozo.business.room.pk.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkDurationConfigModel
import com.quavatro.cyvozo.business.room.pk.repo.PkDurationRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class RoomPkDurationViewModel : ViewModel() {

    val successLiveData = MutableLiveData<Boolean?>()
    val configLiveData = MutableLiveData<RoomPkDurationConfigModel?>()
    private val disposables = CompositeDisposable()
    fun addDuration(pkId: String, liveId: String, count: Int, onError: ((Int) -> Unit)?) {
        disposables.add(PkDurationRepository.addDuration(pkId, liveId, count).subscribe(Consumer {
            with(successLiveData) {
                // Set from the response flag, so a completed call can still post false; the server
                // message is toasted either way.
                value = it.success()
                ToastUtils.show(it.message)
            }
        }, Consumer { t ->
            with(successLiveData) {
                value = false
                // Only ApiException gets a toast and the onError callback with its Int error; any
                // other failure just posts false.
                if (t is ApiException) {
                    ToastUtils.show(t.message)
                    onError?.invoke(t.error)
                }
            }
        }))
    }

    fun fetchConfig() {
        disposables.add(PkDurationRepository.fetchDurationConfig().
            subscribe(Consumer {
                configLiveData.value = it.data
            }, Consumer { t ->
                with(configLiveData) {
                    // Null marks failure to observers, but a success whose data is null posts the
                    // same value.
                    value = null
                    if (t is ApiException) {
                        ToastUtils.show(t.message)
                    }
                }
            }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

}
