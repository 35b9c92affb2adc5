/*
 * Loads pages of room backgrounds through BackgroundRepository and publishes loading, loaded or
 * error states in state for observers. Each call subscribes to its own request and keeps a dispose
 * action in requests, and onCleared runs all of them when the ViewModel is cleared.
 */
package com.quavatro.cyvozo.business.audio.background.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quavatro.cyvozo.business.audio.background.repo.BackgroundRepository
import com.quavatro.cyvozo.logger.AppLogger

class BackgroundViewModel : ViewModel() {

    /**
     * Set after the first successful load, and never reset afterwards.
     */
    private var loaded = false

    private val requests = ArrayList<() -> Unit>()

    val state = MutableLiveData<BackgroundState>()

    fun loadBackgrounds(liveId: String, recordId: Int, count: Int) {
        // Example: the first call with recordId 0 posts a loading state. Once a load succeeds,
        // later calls, including another recordId 0, post none.
        if (!loaded && recordId == 0) {
            state.postValue(BackgroundLoadingState())
        }
        val request = BackgroundRepository.fetchBackgrounds(liveId, recordId, count)
                .subscribe({
                    loaded = true
                    // fromFirstPage is true only for recordId 0, which lets observers tell a first
                    // page from a later one.
                    state.value = BackgroundLoadedState(recordId == 0, it)
                }, {
                    AppLogger.e("BackgroundViewModel:: ${it.message}")
                    state.value = BackgroundErrorState(it)
                })
        // The dispose action is kept so that onCleared can cancel requests still running.
        requests.add { request.dispose() }
    }

    override fun onCleared() {
        requests.forEach { it() }
        requests.clear()
        super.onCleared()
    }

}
