/*
 * Implements UnionPlayModel by forwarding straight to UnionDataRepository, so the presenter
 * depends on the interface rather than on the repository object.
 */
package com.quavatro.cyvozo.business.room.union.model

import com.quavatro.cyvozo.business.room.union.presenter.contract.UnionPlayModel
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData

/**
 * 工会玩法Model实现
 */
class UnionPlayModelImpl : UnionPlayModel {
    override fun fetchPlayList(guildId: Int, offset: String, size: Int, currentLiveId: String): rx.Observable<UnionPlayListData.UnionPlayListInfo?> {
        return UnionDataRepository.fetchPlayList(guildId, offset, size, currentLiveId)
    }
}
