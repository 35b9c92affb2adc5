/*
 * Fetches room background pages from BackgroundRepository and forwards each result to the attached
 * view: offset 0 replaces the list, any other offset appends.
 */
package com.quavatro.cyvozo.business.audio.background.presenter

import com.quavatro.cyvozo.business.audio.background.RoomBgContract
import com.quavatro.cyvozo.business.audio.background.repo.BackgroundRepository
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo

/**
 * 房间背景列表：offset 0 为第一页（刷新），否则为加载更多；返回不足一页即为最后一页
 */
class RoomBgPresenter : RoomBgContract.Presenter {

    /**
     * Null until attachView; results arriving earlier are dropped.
     */
    private var view: RoomBgContract.View? = null

    override fun attachView(view: RoomBgContract.View) {
        this.view = view
    }

    override fun loadData(liveId: String, count: Int) {
        load(liveId, count, 0)
    }

    override fun loadMore(liveId: String, count: Int, offset: Int) {
        load(liveId, count, offset)
    }

    private fun load(liveId: String, count: Int, offset: Int) {
        BackgroundRepository.fetchBackgrounds(liveId, offset, count)
            .subscribe({ list ->
                val data: MutableList<RoomBgInfo> = ArrayList(list)
                if (offset == 0) {
                    view?.showData(data)
                } else {
                    view?.showMoreData(data)
                }
                // A short page marks the end: count 20 with 12 items gives true; a full page of 20
                // gives false, even if nothing remains.
                view?.setLast(data.size < count)
            }, { e ->
                view?.showError(e.message ?: "")
            })
    }
}
