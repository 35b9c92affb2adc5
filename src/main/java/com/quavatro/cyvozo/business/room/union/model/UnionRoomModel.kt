/*
 * Thin room list model that forwards to UnionDataRepository; it has no interface, so
 * UnionRoomPresenter uses this class directly.
 */
package com.quavatro.cyvozo.business.room.union.model

import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData

/**
 * 公会房间列表Model
 */
class UnionRoomModel {
    
    /**
     * 获取房间列表
     */
    fun fetchRoomList(guildId: Int, currentLiveId: String): rx.Observable<UnionRoomListData.UnionRoomListInfo?> {
        return UnionDataRepository.fetchRoomList(guildId, currentLiveId)
    }
}
