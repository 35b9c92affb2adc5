/*
 * Loads a group's members page by page, fetching group info first to learn the user's permission,
 * and removes members on request. groupId must be set before any call. loadFirstPage runs only
 * while pageIndex is -1 and loadNextPage only while it is positive, and both share one
 * AtomicBoolean so only one page request runs at a time. Every subscription is stored as a dispose
 * lambda and run in onCleared.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import com.quavatro.cyvozo.business.groupchat.detail.api.GroupInfoRepository
import com.quavatro.cyvozo.business.groupchat.detail.api.GroupMemberRepository
import com.quavatro.cyvozo.mechanism.user.UserManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description 群聊成员ViewModel
 *
 */
class GroupMemberViewModel : ViewModel() {

    var groupId = 0

    /**
     * Overwritten from the group info fetched in loadFirstPage.
     */
    var permission = 0

    var adminCount = 0
        private set

    private val memberStatus = MutableLiveData<GroupChatMemberLiveData>()

    /***
     * 当前请求的页码 -1：未请求过 0：没有更多 >0：下次请求的页码
     */
    private val pageIndex = AtomicInteger(-1)

    private val members = ArrayList<MemberInfo>()

    /**
     * Filled only by removeMember, so its success callback can find the object to drop by the
     * removeId the server returns.
     */
    private val membersById = HashMap<Int, MemberInfo>()

    private val removeStatus = MutableLiveData<GroupRemoveMemberStatus>()

    private val loading = AtomicBoolean(false)

    /**
     * Holds dispose actions for every subscription, finished ones included, until onCleared.
     */
    private val disposers = ArrayList<() -> Unit>()

    init {
        // adminCount starts at 1 and is replaced by each loaded page's adminCount.
        this.adminCount = 1
    }

    fun getMemberStatus(): LiveData<GroupChatMemberLiveData> = memberStatus

    fun getMembers(): List<MemberInfo> = ArrayList(members)

    fun getRemoveStatus(): LiveData<GroupRemoveMemberStatus> = removeStatus

    fun loadFirstPage() {
        // pageIndex is set only on success, so after a failure it stays -1 and the first page can
        // be requested again. A failure of either chained request reaches the same error handler.
        if (pageIndex.get() < 0 && loading.compareAndSet(false, true)) {
            GroupInfoRepository
                    .fetchGroupInfo(groupId)
                    .flatMap {
                        permission = it.data.userGroupSetting.permission
                        return@flatMap GroupMemberRepository
                                .fetchMemberList(groupId, UserManager.ins().userId, 1)
                    }
                    .subscribe({
                        val data = it.data
                        // Only hasMore exactly 1 moves on to page 2; any other value stores 0 and
                        // stops paging.
                        if (data.hasMore == 1) pageIndex.set(2) else pageIndex.set(0)
                        adminCount = data.adminCount
                        members.addAll(data.data)
                        // The flag is cleared before the emit, so an observer that reacts by
                        // calling loadNextPage is not refused.
                        loading.set(false)
                        memberStatus.value = GroupChatMemberLiveData(false, true, null)
                    }, {
                        loading.set(false)
                        memberStatus.value = GroupChatMemberLiveData(false, false, it.message)
                    }).also { d -> disposers.add { d.dispose() } }
        }
    }

    fun loadNextPage() {
        val page = pageIndex.get()
        if (page > 0 && loading.compareAndSet(false, true)) {
            GroupMemberRepository
                    .fetchMemberList(groupId, UserManager.ins().userId, page)
                    .subscribe({
                        val data = it.data
                        // Incrementing the stored value matches page + 1, because no other page
                        // request can change it meanwhile. For example, page 2 with hasMore 1
                        // stores 3.
                        if (data.hasMore == 1) pageIndex.incrementAndGet() else pageIndex.set(0)
                        adminCount = data.adminCount
                        members.addAll(data.data)
                        loading.set(false)
                        memberStatus.value = GroupChatMemberLiveData(false, true, null)
                    }, {
                        loading.set(false)
                        memberStatus.value = GroupChatMemberLiveData(false, false, it.message)
                    }).also { d -> disposers.add { d.dispose() } }
        }
    }

    /**
     * No loading guard applies here, so several removals may run at once, each keyed by member id.
     */
    fun removeMember(removeItem: MemberInfo) {
        membersById[removeItem.id] = removeItem
        GroupMemberRepository
                .removeMember(groupId, removeItem.id, UserManager.ins().userId)
                .subscribe({
                    // If removeId is not in the map, nothing is removed, but success is still
                    // reported.
                    membersById[it.data.removeId]?.apply {
                        members.remove(this)
                    }
                    removeStatus.value = GroupRemoveMemberStatus(true, it.message)
                }, {
                    removeStatus.value = GroupRemoveMemberStatus(false, it.message)
                }).also { d -> disposers.add { d.dispose() } }
    }

    override fun onCleared() {
        disposers.forEach { it() }
        disposers.clear()
        super.onCleared()
    }
}
