/*
 * Loads rooms for the flow panel and reports the outcome to a RoomFlowView. loadRoomFlow reads the
 * current room id from ClubManager and requests the room list. It removes the current room from
 * that list before switching to the main thread, where it shows the rooms, an empty state or an
 * error. Requests gather in a CompositeSubscription, which unsubscribe clears.
 */
package com.quavatro.cyvozo.business.audio.slideview.presenter

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.audio.slideview.model.RoomFlowDispatchModelIMpl
import com.quavatro.cyvozo.business.audio.slideview.presenter.view.RoomFlowView
import com.quavatro.cyvozo.business.room.model.RoomSlipModel
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.logger.AppLogger
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class RoomFlowDispatchPresenter(private var view: RoomFlowView?) {
    /**
     * This is created lazily by loadRoomFlow and reset to null by unsubscribe, so a load after
     * unsubscribe builds a new one.
     */
    private var subscription: CompositeSubscription? = null

    fun loadRoomFlow() {
        if (subscription == null) {
            subscription = CompositeSubscription()
        }
        val liveId = ClubManager.getInstance().getLiveId()
        subscription?.add(RoomFlowDispatchModelIMpl.reqRoomFlowData(liveId)
                .doOnNext(RemoveRoomFilter(liveId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val bgListModel = it as RoomSlipModel
                    // A failed response, missing data or an empty list all show the empty state.
                    // This includes a list that RemoveRoomFilter emptied by dropping the only
                    // room.
                    if (bgListModel.isSuccess && bgListModel.data != null && !CollectionUtils.isEmpty(bgListModel.data.roomlist)) {
                        view?.showRooms(bgListModel.data.roomlist)
                    } else {
                        view?.showEmpty()
                    }
                }, {
                    AppLogger.error(it as Throwable, "reqRoomBgListData failed")
                    view?.showError("请求失败，请稍后再试")
                }))
    }

    fun unsubscribe() {
        if (subscription?.hasSubscriptions() == true) {
            subscription?.clear()
            subscription = null
        }
    }

    // Drops the current room from the fetched room list
    private class RemoveRoomFilter(private val liveId: String) : Action1<RoomSlipModel> {
        override fun call(t: RoomSlipModel?) {
            this.removeRoom(t as RoomSlipModel)
        }

        /**
         * The loop keeps only the last match, so if the room id appears twice, only its last copy
         * is removed. The removal runs after the loop, so the list is not changed while it is
         * being iterated.
         */
        private fun removeRoom(t: RoomSlipModel) {
            if (t.isSuccess && t.data != null && !CollectionUtils.isEmpty(t.data.roomlist)) {
                val list = t.data.roomlist
                var removed: LiveModel? = null
                list.forEach {
                    if (it.id == liveId) removed = it
                }
                removed?.let { list.remove(it) }
            }
        }
    }
}
