package com.quavatro.cyvozo.business.room.pk.model.msg

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * @property nick String 打赏人用户昵称
 * @property portrait String 打赏人头像
 * @property revId Int 被打赏人用户id
 * @property sendId Int 打赏人用户id
 * @property liveId String 被打赏人房间房间id
 * @property gear Int 档位
 */
data class PkCharmInfo(
        var nick: String? = null,
        var portrait: String? = null,
        @SerializedName("rev_id")
        var revId: Int = 0,
        @SerializedName("send_id")
        var sendId: Int = 0,
        @SerializedName("liveid")
        var liveId: String? = null,
        var gear: Int = 1
) : ProguardKeep
