package com.quavatro.cyvozo.business.room.union.presenter.contract

import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData

/**
 * 公会房间列表View接口
 */
interface UnionRoomView {
    /**
     * 显示房间列表
     */
    fun showRoomList(info: UnionRoomListData.UnionRoomListInfo)
}
