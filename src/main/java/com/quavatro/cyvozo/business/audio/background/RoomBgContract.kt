/*
 * The view and presenter sides of a paged list of room backgrounds: the presenter fetches pages by
 * offset and count, the view shows them, errors and the end state.
 */
package com.quavatro.cyvozo.business.audio.background

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo

/**
 * 房间背景列表（分页）的 MVP 约定
 */
interface RoomBgContract {

    interface View {
        /** 第一页（刷新）的数据 */
        fun showData(data: MutableList<RoomBgInfo>)

        /** 后续分页的数据 */
        fun showMoreData(data: MutableList<RoomBgInfo>)

        fun showError(errorMsg: String)

        /** true：没有更多数据 */
        fun setLast(last: Boolean)
    }

    interface Presenter {
        fun attachView(view: View)

        fun loadData(liveId: String, count: Int)

        fun loadMore(liveId: String, count: Int, offset: Int)
    }
}
