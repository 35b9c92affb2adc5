/*
 * Loads a group's member list page by page for the screen that picks someone to mention. It drops
 * the current user from every page before storing it. nextPage is a small state machine: -1 means
 * nothing has loaded yet, a positive value is the next page to request, and 0 means there are no
 * more pages. The loading flag makes sure only one request runs at a time. loadFirstPage must
 * succeed before loadNextPage does anything. Every result is reported through stateLiveData, and
 * the accumulated list is read with getMemberList.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiDataResult
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import com.quavatro.cyvozo.business.groupchat.detail.api.GroupMemberRepository
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupMemberPageModel
import com.quavatro.cyvozo.mechanism.user.UserManager
import io.reactivex.functions.Function
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * @别人 页面使用的 ViewModel
 */
class GroupAtViewModel : ViewModel() {
    private var groupId = 0

    private val stateLiveData = MutableLiveData<GroupChatMemberLiveData>()
    /**
     * Starts at -1 so that only loadFirstPage can start. A failed first load leaves it at -1, so
     * loadFirstPage can be retried.
     */
    private val nextPage = AtomicInteger(-1)
    private val members = arrayListOf<MemberInfo>()

    /**
     * Set with compareAndSet(false, true) before each request and cleared in both callbacks. A
     * call made while a request is running is ignored, not queued.
     */
    private val loading = AtomicBoolean(false)

    /**
     * Overwritten by every successful page with the server's adminCount.
     */
    private var adminCount = 1

    fun observeState(): LiveData<GroupChatMemberLiveData> {
        return stateLiveData
    }

    fun setGroupId(id: Int) {
        this.groupId = id
    }

    fun getMemberList(): List<MemberInfo> {
        // Returns a snapshot copy, so callers cannot change the list that later pages append to.
        return ArrayList(members)
    }

    fun loadFirstPage() {
        // Runs only while nothing has loaded (nextPage < 0). After a successful first page,
        // further calls do nothing. The member list is never cleared here.
        if (nextPage.get() < 0 && loading.compareAndSet(false, true)) {
            GroupMemberRepository.fetchMemberList(groupId, UserManager.ins().uid, 1)
                    .map(SelfFilter)
                    .subscribe({
                        // Example: if the first page reports hasMore == 1, nextPage becomes 2. Any
                        // other value sets 0, which ends paging.
                        nextPage.set(if (it.hasMore == 1) 2 else 0)
                        adminCount = it.adminCount
                        members.addAll(it.data)
                        loading.set(false)
                        stateLiveData.value = GroupChatMemberLiveData(loading = false, succeed = true, error = null)
                    }, {
                        loading.set(false)
                        stateLiveData.value = GroupChatMemberLiveData(loading = false, succeed = false, error = it.message)
                    })
        }
    }

    fun loadNextPage() {
        val curPage = nextPage.get()
        // Skips the call when paging has finished (0) or the first page has not loaded (-1).
        if (curPage > 0 && loading.compareAndSet(false, true)) {
            GroupMemberRepository.fetchMemberList(groupId, UserManager.ins().uid, curPage)
                    .map(SelfFilter)
                    .subscribe({
                        val model = it
                        // Example: with nextPage at 2 and page 2 reporting hasMore == 1,
                        // incrementAndGet yields 3 and that value is stored. If page 2 reports no
                        // more, nextPage becomes 0.
                        nextPage.set(if (model.hasMore == 1) {
                            nextPage.incrementAndGet()
                        } else {
                            0
                        })
                        adminCount = model.adminCount
                        // Pages are appended in the order they arrive. No deduplication is done if
                        // the server repeats members across pages.
                        members.addAll(model.data)
                        loading.set(false)
                        stateLiveData.value = GroupChatMemberLiveData(loading = false, succeed = true, error = null)
                    }, {
                        loading.set(false)
                        stateLiveData.value = GroupChatMemberLiveData(loading = false, succeed = false, error = it.message)
                    })
        }
    }

    /**
     * Unwraps the page from its ApiDataResult. It finds the first member whose id equals the
     * logged-in uid and removes it from model.data in place. If there is no match, the list is
     * returned unchanged.
     */
    object SelfFilter : Function<ApiDataResult<GroupMemberPageModel>, GroupMemberPageModel> {
        override fun apply(t: ApiDataResult<GroupMemberPageModel>): GroupMemberPageModel {
            val model = t.data
            var meBean: MemberInfo? = null
            for (member in model.data) {
                if (member.id == UserManager.ins().uid) {
                    meBean = member
                    break
                }
            }
            //过滤掉自己
            if (meBean != null) {
                model.data.remove(meBean)
            }
            return model
        }
    }
}
