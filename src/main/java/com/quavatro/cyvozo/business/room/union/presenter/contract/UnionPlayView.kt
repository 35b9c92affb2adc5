package com.quavatro.cyvozo.business.room.union.presenter.contract

import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData

/**
 * 工会玩法View接口
 */
interface UnionPlayView {
    /**
     * 显示游玩列表
     */
    fun showPlayList(info: UnionPlayListData.UnionPlayListInfo)
}
