/*
 * Loads join requests for groups and approves or rejects single ones, reporting each stage through
 * LiveData. loadAides builds scroll targets for pending items (joinStatus 0) from the same list it
 * then stores, so target positions match aideList indices. acceptAide finds an item's index there
 * and marks that target invalid.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

import android.util.SparseIntArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideBean
import com.quavatro.cyvozo.business.groupchat.repo.GroupAideRepository
import com.quavatro.cyvozo.mechanism.user.UserManager

class GroupAideViewModel : ViewModel() {
    /**
     * 数据加载状态，true加载数据成功，false加载数据失败
     */
    private val loadStatus = MutableLiveData<LoadMessageStatus>()
    val getLoadStatus: LiveData<LoadMessageStatus> get() = loadStatus
    /**
     * 加载的消息列表
     */
    private val aideList = mutableListOf<GroupAideBean>()
    /**
     * 需要滚动到的位置
     */
    private val scrollPositions = mutableListOf<ScrollPositionBean>()
    // 未处理消息所在的位置
    private val positionMap = SparseIntArray()
    @Volatile
    private var selectedPosition = -1

    /**
     * Returns a new copy of the list, so callers cannot change aideList through it.
     */
    val getAides get() = mutableListOf(*(aideList.toTypedArray()))

    /**
     * 数据操作状态，true操作成功，false操作失败
     */
    private val joinStatus = MutableLiveData<JoinGroupStatus>()
    val getJoinStatus: LiveData<JoinGroupStatus> get() = joinStatus

    fun loadAides() {
        GroupAideRepository.getGroupAide()
            .doOnSubscribe {
                // The loading state is set before the request runs: loading true, succeed false,
                // no message.
                loadStatus.value = LoadMessageStatus(true, false, null)
            }
            .map {
                // Targets are cleared even when infoList is null, so a reload leaves no stale
                // positions. For example, join statuses [1, 0, 0] give targets at indices 1 and 2.
                scrollPositions.clear()
                positionMap.clear()
                val list = it.data.infoList
                if (list != null) {
                    for (i in (0 until list.size)) {
                        val item = list[i]
                        if (item.joinStatus == 0) {
                            // 未处理
                            scrollPositions.add(ScrollPositionBean(i, true))
                            positionMap.put(i, i)
                        }
                    }
                }
                it
            }
            .subscribe({
                aideList.clear()
                val list = it.data.infoList
                if (!list.isNullOrEmpty()) {
                    aideList.addAll(list)
                }
                loadStatus.value = LoadMessageStatus(false, true, null)
            }, { loadStatus.value = LoadMessageStatus(false, false, it.message) })
    }

    /**
     * 同意与拒绝入群请求
     */
    fun acceptAide(groupID: Int, joinUID: Int, status: Int) {
        val managerID = UserManager.ins().uid
        GroupAideRepository.approveJoinMessage(groupID, joinUID, status, managerID)
            .map {
                // The search runs in the current aideList, so an item that is not found (index -1)
                // changes no target, and only the first target with that index is marked.
                val index =
                    aideList.indexOfFirst { item -> item.joinUid == joinUID && item.groupId == groupID }
                if (index > -1) { // 将该消息对应的滚动位置标记为无效
                    for (i in (0 until scrollPositions.size)) {
                        val position = scrollPositions[i]
                        if (position.position == index) {
                            position.valid = false
                            break
                        }
                    }
                }
                it
            }
            .subscribe({
                joinStatus.value = JoinGroupStatus(true, "操作成功")
            }, { joinStatus.value = JoinGroupStatus(false, it.message) })
    }
}
