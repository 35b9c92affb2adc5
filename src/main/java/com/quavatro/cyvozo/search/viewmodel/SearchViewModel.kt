/*
 * Loads the stored search history from SearchDataManager and exposes it through a LiveData for the
 * UI. No history, empty history and a load error all publish null.
 */
package com.quavatro.cyvozo.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel
import com.quavatro.cyvozo.business.user.search.model.facade.SearchDataManager
import rx.functions.Action1

class SearchViewModel : ViewModel() {
    private val historyLiveData = MutableLiveData<List<SearchHistoryModel>>()

    fun getHistory() = historyLiveData

    /**
     * No scheduler is set here, so the value is set on whatever thread loadHistory emits on.
     */
    fun loadHistory() {
        SearchDataManager.getInstance()
            .loadHistory().subscribe(Action1<Any?> { result ->
                val _result = result as List<SearchHistoryModel>?
                // null or empty
                historyLiveData.value = if (_result.isNullOrEmpty()) null else _result
            }, Action1<Throwable> {
                // An error gives the same null as empty history, so observers cannot tell the two
                // apart.
                historyLiveData.value = null
            })
    }
}
