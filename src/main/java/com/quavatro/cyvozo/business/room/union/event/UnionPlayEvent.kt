package com.quavatro.cyvozo.business.room.union.event

/**
 * 公会游玩事件
 */
data class UnionPlayEvent(
    /**
     * 位置
     */
    val position: Int = 0
)
