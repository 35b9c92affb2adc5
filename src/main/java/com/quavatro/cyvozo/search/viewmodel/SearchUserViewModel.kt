/*
 * Runs a paged user search through SearchApi and publishes the users through a LiveData that the
 * UI observes. The HTTP response is unwrapped on the io scheduler, and the list is delivered on
 * the main thread.
 */
package com.quavatro.cyvozo.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel
import com.quavatro.cyvozo.business.user.search.model.facade.SearchApi
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class SearchUserViewModel : ViewModel() {

    private val usersLiveData = MutableLiveData<List<RecommendUserModel>>()

    fun getUsers() = usersLiveData

    /**
     * Each call sends one request, and its result replaces the current value, so paging does not
     * build up an accumulated list.
     */
    fun searchUsers(keyword: String, page: Int, pageSize: Int) {
        SearchApi.searchUsers(keyword, page, pageSize, null).map(Func1<Any?, Any?> { response ->
            (response as ModelHttpResponse<SearchUserResultModel>).resultEntity
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<Any?> { result ->
                val _result = result as SearchUserResultModel
                // A null or empty users list becomes a new empty list, so only an error leaves
                // observers with null.
                usersLiveData.value = if (_result.users.isNullOrEmpty()) ArrayList<RecommendUserModel>() else _result.users
            }, Action1<Throwable> {
                // Null marks a failure, unlike the empty list published for a search with no
                // users.
                usersLiveData.value = null
            })
    }
}
