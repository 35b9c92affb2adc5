/*
 * Sends a repository request keyed by liveId and publishes the response data to LiveData:
 * createGroup calls queryGroup and fills createResult, while updateGroup calls the repository's
 * createGroup and fills secondResult.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.bean.CreateGroupBean
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository

class CreateGroupViewModel : ViewModel() {

    private val createResult = MutableLiveData<CreateGroupBean>()
    private val secondResult = MutableLiveData<CreateGroupBean>()

    /**
     * Returns the mutable holder itself. After a failed request it holds null and the error has
     * been shown as a toast, so observers must accept null.
     */
    val getCreateResult get() = createResult
    val getSecondResult get() = secondResult

    fun createGroup(liveId: String) {
        GroupChatRepository.queryGroup(liveId).subscribe(
            { createResult.value = it?.data },
            { ToastUtils.show(it.message); createResult.value = null }
        )
    }

    fun updateGroup(liveId: String) {
        GroupChatRepository.createGroup(liveId).subscribe(
            { secondResult.value = it?.data },
            { ToastUtils.show(it.message); secondResult.value = null }
        )
    }
}
