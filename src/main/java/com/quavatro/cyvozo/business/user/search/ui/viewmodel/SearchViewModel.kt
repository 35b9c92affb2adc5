/*
 * Loads the saved search history from SearchDataManager's Rx stream into LiveData for observers. A
 * failure posts null, so observers cannot tell an error from a null list.
 */
package com.quavatro.cyvozo.business.user.search.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel
import com.quavatro.cyvozo.business.user.search.model.manager.SearchDataManager
import rx.functions.Action1

class SearchViewModel : ViewModel() {

    val searchHistory = MutableLiveData<List<SearchHistoryModel>>()

    fun loadSearchHistory() {
        SearchDataManager.getInstance().getSearchHistory().subscribe(object : Action1<List<SearchHistoryModel>> {
            override fun call(list: List<SearchHistoryModel>?) {
                // setValue requires the main thread, so the stream must emit there.
                searchHistory.value = list
            }
        }, object : Action1<Throwable> {
            override fun call(e: Throwable?) {
                searchHistory.value = null
            }
        });
    }
}
