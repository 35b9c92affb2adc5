/*
 * Runs a paged room search through SearchApi and publishes the list through a LiveData that the UI
 * observes. The request runs on the RxJava io scheduler, and the response is unwrapped to its
 * result entity. The list is then delivered on the Android main thread.
 */
package com.quavatro.cyvozo.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel
import com.quavatro.cyvozo.business.user.entity.SearchRoomResultModel
import com.quavatro.cyvozo.business.user.search.model.facade.SearchApi
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class SearchRoomViewModel : ViewModel() {

    private val roomsLiveData = MutableLiveData<List<SearchRoomModel>>()

    fun getRooms() = roomsLiveData

    /**
     * Each call sends one request, and its result replaces the LiveData value instead of adding to
     * the pages already loaded.
     */
    fun searchRooms(keyword: String, page: Int, pageSize: Int) {
        SearchApi.searchRooms(keyword, page, pageSize, null)
            .map(Func1<Any?, Any?> { response ->
                (response as ModelHttpResponse<SearchRoomResultModel>).resultEntity
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<Any?> { result ->
                val _result = result as SearchRoomResultModel
                // A null or empty data list becomes a fresh empty list, so observers get an empty
                // list for no matches.
                roomsLiveData.value = if (_result.data.isNullOrEmpty()) ArrayList<SearchRoomModel>() else _result.data
            }, Action1<Throwable> {
                // Null is kept for a failed request, which observers can tell apart from the empty
                // list of a successful search.
                roomsLiveData.value = null
            })
    }
}
