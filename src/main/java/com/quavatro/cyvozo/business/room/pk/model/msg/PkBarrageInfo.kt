package com.quavatro.cyvozo.business.room.pk.model.msg

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * @property uid Int 弹幕用户id
 * @property nick String 弹幕用户昵称
 * @property content String 弹幕内容
 * @property liveId String 用户房间id
 * @property speed Int 暂定3
 * @property gender Int 性别值
 * @property vipLevel Int vip等级
 * @property isEnter Boolean 是否是进入房间的
 */
data class PkBarrageInfo(
        var uid: Int = 0,
        var nick: String? = null,
        var content: String? = null,
        @SerializedName("liveid")
        var liveId: String? = null,
        var speed: Int = 3,
        var gender: Int = 0,
        var vipLevel: Int = 0,
        var isEnter: Boolean = false
) : ProguardKeep
