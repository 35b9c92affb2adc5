/*
 * Loads a union play list through UnionPlayModel and delivers it to UnionPlayView on the main
 * thread. A null item becomes an empty UnionPlayListInfo, so the view always gets a non-null
 * value, while errors are only logged.
 */
package com.quavatro.cyvozo.business.room.union.presenter

import com.quavatro.cyvozo.business.room.union.presenter.contract.UnionPlayModel
import com.quavatro.cyvozo.business.room.union.presenter.contract.UnionPlayView
import com.quavatro.cyvozo.business.room.union.model.UnionPlayModelImpl
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData
import com.quavatro.cyvozo.logger.AppLogger
import rx.android.schedulers.AndroidSchedulers

/**
 * 工会玩法数据加载器
 */
class UnionPlayPresenter(
    val view: UnionPlayView
) {
    private var model: UnionPlayModel? = UnionPlayModelImpl()

    /**
     * 加载游玩列表
     */
    fun loadPlayList(guildId: Int, offset: String, size: Int, currentLiveId: String) {
        // Because model is nullable, a null model turns this call into a no-op; observeOn makes
        // both callbacks run on the Android main thread.
        model?.fetchPlayList(guildId, offset, size, currentLiveId)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { info -> view.showPlayList(info ?: UnionPlayListData.UnionPlayListInfo()) },
                { e -> e.onError() }
            )
    }

    /**
     * 错误处理扩展
     */
    private fun Throwable.onError() {
        // Logs only the throwable's message; the view gets no call when loading fails.
        AppLogger.e(message)
    }
}
