package com.quavatro.cyvozo.business.imchat.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 友密度映射关系
 */
data class FriendshipLevelModel(
        @SerializedName("friendship_url") val url: String,
        @SerializedName("friendship_day") val day: Int,
        @SerializedName("friendship_name") val name: String
) : ProguardKeep
