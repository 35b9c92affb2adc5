/*
 * Pages the friends that can be invited into a group, tracks a capped selection of them, and sends
 * that selection as one invite request. loadFriends appends each page as unselected InviteModel
 * objects, toggleSelection flips one model and reports its row in allInvites and its slot in
 * selectedInvites, and inviteMembers marks the sent models invited so they can no longer be
 * toggled. Results reach the UI through four LiveData streams set via value, which LiveData only
 * accepts on the main thread.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.groupchat.detail.api.GroupInviteRepository
import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel
import com.quavatro.cyvozo.mechanism.user.UserManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description 群聊邀请好友
 *
 */
class GroupInviteViewModel : ViewModel() {

    /**
     * Taken from the latest successful page; stays false until a load succeeds.
     */
    var hasFriend = false
        private set

    /**
     * Held for the whole invite request, so a second inviteMembers call returns at once instead of
     * sending the same ids again.
     */
    private var inviting = false

    /**
     * Blocks loadFriends while a page request is in flight, so a repeated call fetches nothing.
     */
    private var loading = false

    /**
     * 所有可以邀请的好友列表
     */
    private val allInvites = ArrayList<InviteModel>()

    /**
     * 已经选中的待邀请好友
     */
    private val selectedInvites = ArrayList<InviteModel>()

    /***
     * 当前请求的页码 -1：未请求过 0：没有更多 >0：下次请求的页码
     */
    private val pageIndex = AtomicInteger(-1)

    private val friendListStatus = MutableLiveData<FriendListLiveData>()
    private val operationStatus = MutableLiveData<InviteEvent>()
    /**
     * Holds the index in selectedInvites of a newly selected model, or -1 after a deselection.
     */
    private val selectionChange = MutableLiveData<SelectItemStatus>()
    private val itemStatus = MutableLiveData<FriendItemStatus>()

    /**
     * Returns a copy of the list, but the InviteModel objects are shared, so their selected and
     * invited flags still change under the caller.
     */
    fun getAllInvites(): List<InviteModel> = ArrayList(allInvites)

    fun getSelectedInvites(): List<InviteModel> = ArrayList(selectedInvites)

    fun getFriendListStatus(): LiveData<FriendListLiveData> = friendListStatus

    fun getOperationStatus(): LiveData<InviteEvent> = operationStatus

    fun getSelectionChange(): LiveData<SelectItemStatus> = selectionChange

    fun getItemStatus(): LiveData<FriendItemStatus> = itemStatus

    /**
     * The first call finds -1, requests page 1 and parks the index at 0. A success with hasMore 1
     * then stores 2, so the next call asks for page 2.
     */
    fun loadFriends(groupId: Int) {
        var page = pageIndex.get()
        if (page < 0) {
            page = 1
            pageIndex.set(0)
        }
        if (page > 0 && !loading) {
            loading = true
            GroupInviteRepository
                    .fetchInviteFriends(groupId, UserManager.ins().userId, page)
                    .map {
                        val data = it.data
                        // it.data is the page wrapper; its own data list holds the friend infos,
                        // each wrapped as unselected.
                        data.data.forEach { info ->
                            allInvites.add(InviteModel(false, info))
                        }
                        return@map data
                    }
                    .subscribe({
                        loading = false
                        // hasMore > 0 sets the index to the page after this one; otherwise 0 stops further loads.
                        if (it.hasMore > 0)
                            pageIndex.set(page + 1)
                        else
                            pageIndex.set(0)
                        hasFriend = it.hasFriend
                        friendListStatus.value = FriendListLiveData(false, true, null)
                    }, {
                        loading = false
                        friendListStatus.value = FriendListLiveData(false, false, it.message)
                    })
        }
    }

    /**
     * The cap is checked only when selecting. With 50 selected, picking another emits
     * limit_to_invite, while deselecting still works. Models that are already invited are ignored.
     */
    fun toggleSelection(model: InviteModel) {
        if (!model.selected && selectedInvites.size >= MAX_INVITE_SIZE) {
            operationStatus.value = InviteEvent("limit_to_invite", "单次最多邀请${MAX_INVITE_SIZE}人哦")
            return
        }
        if (model.invited) {
            return
        }
        val selected = model.selected
        var position = -1
        // The row is matched by info.id, not by object identity.
        for (i in 0 until allInvites.size) {
            if (allInvites[i].info.id == model.info.id) {
                position = i
                break
            }
        }
        // The flag is flipped before itemStatus is emitted, so the redrawn row shows the new
        // state.
        model.selected = !selected
        if (position != -1) {
            //通知刷新
            itemStatus.value = FriendItemStatus(position)
        }
        //如果是选中，加入已选列表并通知其位置；取消选中则通知 -1
        if (!selected) {
            // Appending at the end makes the reported slot size - 1; for example, the third
            // selection reports 2.
            selectedInvites.add(selectedInvites.size, model)
            position = selectedInvites.size - 1
        } else {
            selectedInvites.remove(model)
            position = -1
        }
        selectionChange.value = SelectItemStatus(position)
    }

    fun inviteMembers(groupId: Int) {
        if (inviting) {
            return
        }
        inviting = true
        // The snapshot fixes which models get marked invited, even if the selection changes while
        // the request runs. The id array is built right after it, so it matches.
        val requested = ArrayList(selectedInvites)
        val size = requested.size
        val invites = IntArray(size) {
            selectedInvites[it].info.id
        }
        GroupInviteRepository
                .inviteJoinGroup(groupId, UserManager.ins().userId, invites)
                .subscribe({
                    // Once marked invited, these models are ignored by toggleSelection; the
                    // selection is cleared without a selectionChange event.
                    for (i in 0 until size) {
                        requested[i].invited = true
                    }
                    selectedInvites.clear()
                    operationStatus.value = InviteEvent("finish_invite", "邀请成功")
                    inviting = false
                }, {
                    operationStatus.value = InviteEvent("finish_invite_error", "邀请失败")
                    inviting = false
                })
    }

    companion object {
        private const val MAX_INVITE_SIZE = 50
    }
}
