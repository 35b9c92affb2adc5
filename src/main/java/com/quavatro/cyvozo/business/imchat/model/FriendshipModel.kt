package com.quavatro.cyvozo.business.imchat.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 亲密度
 */
data class FriendshipModel(@SerializedName("desc") val desc: String,
                           @SerializedName("friendship_url") val friendshipUrl: String
) : ProguardKeep
