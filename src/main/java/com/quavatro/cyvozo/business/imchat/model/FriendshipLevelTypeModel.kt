package com.quavatro.cyvozo.business.imchat.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 友密度映射类型
 */
data class FriendshipLevelTypeModel(
        @SerializedName("stranger") val strangerType: ArrayList<FriendshipLevelModel>,//非好友
        @SerializedName("friend") val friendType: ArrayList<FriendshipLevelModel>//好友
) : ProguardKeep
