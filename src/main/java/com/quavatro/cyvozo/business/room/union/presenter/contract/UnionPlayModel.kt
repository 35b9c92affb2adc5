package com.quavatro.cyvozo.business.room.union.presenter.contract

import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData

/**
 * 工会玩法Model接口
 */
interface UnionPlayModel {
    /**
     * 获取游玩列表
     */
    fun fetchPlayList(guildId: Int, offset: String, size: Int, currentLiveId: String): rx.Observable<UnionPlayListData.UnionPlayListInfo?>
}
