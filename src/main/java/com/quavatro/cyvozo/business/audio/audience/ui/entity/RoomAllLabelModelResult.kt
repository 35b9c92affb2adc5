package com.quavatro.cyvozo.business.audio.audience.ui.entity

import com.galleza.android.network.ApiBaseResult

/**
 * Description : 获取房间的所有标签列表返回model
 */
data class RoomAllLabelModelResult(
    val data: MutableList<RoomLabelModel>
) : ApiBaseResult()
