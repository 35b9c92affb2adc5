package com.quavatro.cyvozo.business.audio.audience.ui.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * Description : 房间标签的数据MODEL
 */
data class RoomLabelModel(
    @SerializedName("id") val id: Int = -1,//标签ID
    @SerializedName("room_title") val labelName: String = "",//标签名字
    @SerializedName("gradient_color") val gradientColor: String = "",//标签颜色
    @SerializedName("expire_time") val expireTime: String = "",//标签过期时间
    var select: Boolean = false//是否选中
) : ProguardKeep
