/*
 * Loads a union room list through UnionRoomModel and shows it on UnionRoomView on the main thread.
 * A null item becomes an empty UnionRoomListInfo, so the view never receives null.
 */
package com.quavatro.cyvozo.business.room.union.presenter

import com.quavatro.cyvozo.business.room.union.presenter.contract.UnionRoomView
import com.quavatro.cyvozo.business.room.union.model.UnionRoomModel
import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData
import com.quavatro.cyvozo.logger.AppLogger
import rx.android.schedulers.AndroidSchedulers

/**
 * 工会房间列表数据加载器
 */
class UnionRoomPresenter(
    val view: UnionRoomView
) {
    private var model: UnionRoomModel? = UnionRoomModel()

    /**
     * 加载房间列表
     */
    fun loadRoomList(guildId: Int, currentLiveId: String) {
        // A null model skips the request entirely; observeOn moves both the result and the error
        // callback onto the main thread.
        model?.fetchRoomList(guildId, currentLiveId)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { info -> view.showRoomList(info ?: UnionRoomListData.UnionRoomListInfo()) },
                { e -> e.onError() }
            )
    }

    /**
     * 错误处理扩展
     */
    private fun Throwable.onError() {
        // Errors are only logged by message; showRoomList is not called on failure.
        AppLogger.e(message)
    }
}
