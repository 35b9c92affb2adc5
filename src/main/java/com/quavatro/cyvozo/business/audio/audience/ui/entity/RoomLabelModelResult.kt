package com.quavatro.cyvozo.business.audio.audience.ui.entity

import com.galleza.android.network.ApiBaseResult

/**
 * Description : 房间的某个标签的数据结果
 */
data class RoomLabelModelResult(
    val data: RoomLabelModel
) : ApiBaseResult()
