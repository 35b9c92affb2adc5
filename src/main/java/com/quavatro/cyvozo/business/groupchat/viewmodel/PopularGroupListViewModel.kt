/*
 * Fetches the popular group list from the repository and publishes its list to groups.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.bean.GroupBean
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository

class PopularGroupListViewModel : ViewModel() {
    private val groups = MutableLiveData<List<GroupBean>>()

    fun getGroups() = groups

    @SuppressLint("CheckResult")
    fun loadPopularGroups() {
        // groups receives null when the response has no data or list, and also when the request
        // fails, where a toast shows the error.
        GroupChatRepository.getPopularGroupList()
            .map { it.data?.list }
            .subscribe({ groups.value = it }, { groups.value = null; ToastUtils.show(it.message) })
    }
}
