/*
 * Loads friendship level types from FriendshipLevelRepository and publishes each stage through
 * stateLiveData. Each load first emits a loading state, then either the result or an error. Every
 * subscription is kept in a CompositeDisposable, which onCleared clears.
 */
package com.quavatro.cyvozo.business.imchat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.imchat.repository.FriendshipLevelRepository
import io.reactivex.disposables.CompositeDisposable

class FriendshipLevelViewModel:ViewModel(){
    //关系升级接口的监听
    private val state = MutableLiveData<RelationshipLevelLoadLiveData>()
    private val disposables = CompositeDisposable()
    val stateLiveData: LiveData<RelationshipLevelLoadLiveData>
        get() = state
    fun loadFriendshipLevel(){
        disposables.add(FriendshipLevelRepository.getFriendshipLevelTypes()
                .doOnSubscribe {
                    // The state is set with value rather than postValue, so LiveData requires
                    // these callbacks to run on the main thread.
                    state.value = RelationshipLevelLoadLiveData(true,false,null,null)
                }
                .subscribe({
                    state.value = RelationshipLevelLoadLiveData(false,it.success(),it.data,it.message)
                },{
                    // A failure is published as not loading and not succeeded, carrying the
                    // throwable's message.
                    state.value = RelationshipLevelLoadLiveData(false,false,null,it.message)
                }))

    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
