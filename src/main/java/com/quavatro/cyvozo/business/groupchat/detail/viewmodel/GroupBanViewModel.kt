package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.groupchat.detail.api.GroupChatBanRepository
import com.quavatro.cyvozo.mechanism.user.UserManager
import io.reactivex.functions.Consumer

/**
 * Holds the ban screen's state: loading the list of muted members and cancelling one member's
 * mute. Each operation subscribes to a GroupChatBanRepository Observable and publishes an
 * immutable status object to its own LiveData. The screen observes these through observeBanState
 * and observeMuteResult.
 */
class GroupBanViewModel : ViewModel() {

    private val banState = MutableLiveData<GroupBanListLoadStatus>()
    private val muteResult = MutableLiveData<GroupCancelMemberGagStatus>()

    fun observeBanState(): LiveData<GroupBanListLoadStatus> {
        return banState
    }

    /**
     * Each call starts a new request. Overlapping calls are not guarded, so the last response to
     * arrive decides the state.
     */
    fun loadBanList(groupId: Int, showLoading: Boolean) {
        val repository = GroupChatBanRepository.fetchBanList(groupId, UserManager.ins().uid)

        // doOnSubscribe runs just before the request starts. A loading state is published only
        // when showLoading is true, so a silent refresh goes straight to the result.
        repository.doOnSubscribe {
                    if (showLoading) {
                        banState.value = GroupBanListLoadStatus(loading = true, succeed = false, error = null, data = null)
                    }
                }
                .subscribe({
                    // it.data is the GroupChatBanBean payload of the ApiDataResult.
                    banState.value = GroupBanListLoadStatus(loading = false, succeed = true, error = null, data = it.data)
                }, {
                    banState.value = GroupBanListLoadStatus(loading = false, succeed = false, data = null, error = it.message)
                })
    }

    fun observeMuteResult(): LiveData<GroupCancelMemberGagStatus> {
        return muteResult
    }

    /**
     * uid is passed to the repository unchanged. muteResult reports status true for any
     * successful emission and carries the error message on failure.
     */
    fun unmuteUser(groupId: Int, uid: Int){
        // Arguments go to the repository in the order group id, acting user's uid, target uid.
        val repository = GroupChatBanRepository.cancelMute(groupId, UserManager.ins().uid, uid)
        repository.subscribe(Consumer {
            muteResult.value = GroupCancelMemberGagStatus(succeed = true, error = null)
        }, Consumer {
            muteResult.value = GroupCancelMemberGagStatus(succeed = false, error = it.message)
        })

    }

}
