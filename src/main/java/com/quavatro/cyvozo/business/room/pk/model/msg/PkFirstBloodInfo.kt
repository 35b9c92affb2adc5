package com.quavatro.cyvozo.business.room.pk.model.msg

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * @property portrait String 头像
 * @property liveId String 打赏者房间id
 */
data class PkFirstBloodInfo(
        var portrait: String? = null,
        @SerializedName("liveid")
        var liveId: String? = null
) : ProguardKeep
