package com.quavatro.cyvozo.business.user.room.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.user.room.data.LiveItem
import com.quavatro.cyvozo.business.user.room.data.VipRoomRepository
import com.quavatro.cyvozo.mechanism.user.UserManager
import io.reactivex.disposables.CompositeDisposable

class VipRoomViewModel : ViewModel() {

    val state: MutableLiveData<StateData> = MutableLiveData()

    private val disposables = CompositeDisposable()

    fun loadMineVipRooms(uid: Int = UserManager.ins().id) {
        disposables.add(VipRoomRepository
            .fetchMineVipRooms(uid)
            .doOnSubscribe { state.value = StateData(true, null, false) }
            .subscribe(
                { list ->
                    state.value = StateData(false, arrangeLiveList(list, uid), false)
                },
                { e ->
                    ToastUtils.show(e.message)
                    state.value = StateData(false, null, true)
                }
            ))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Own rooms (of the user uid) compare as -1 and all others as 0. sortedWith is stable, so
     * [A, own, B] becomes [own, A, B].
     */
    class RoomOwnerComparator(private val uid: Int = UserManager.ins().id) : Comparator<LiveItem> {
        override fun compare(first: LiveItem, second: LiveItem): Int {
            val firstCreator = first.creator
            // A null creator never matches, so it counts as not owned.
            val firstRank = if (firstCreator?.id == uid) -1 else 0
            val secondCreator = second.creator
            val secondRank = if (secondCreator?.id == uid) -1 else 0
            return firstRank.compareTo(secondRank)
        }
    }

    // Moves the own room of the user uid to the front; pads with empty items so there is
    // always an own-room slot and at least two entries.
    private fun arrangeLiveList(list: List<LiveItem>, uid: Int): List<LiveItem> {
        val arranged = list.sortedWith(RoomOwnerComparator(uid)).toMutableList()
        var owner : LiveItem? = null
        for (liveItem in list){
            if(liveItem.creator?.id == uid){
                owner = liveItem
                break
            }
        }
        // A placeholder at index 0 keeps the first slot reserved for the own room.
        if (owner == null){
            arranged.add(0, LiveItem("",0,"", null,0,0,0))
        }
        // An empty input ends as two placeholders; a lone own room gets one appended.
        if (arranged.size<2){
            arranged.add(LiveItem("",0,"", null,0,0,0))
        }
        return arranged
    }
}
