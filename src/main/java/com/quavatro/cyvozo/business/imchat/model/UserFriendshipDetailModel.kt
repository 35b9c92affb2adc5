package com.quavatro.cyvozo.business.imchat.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 友密度详情
 */
data class UserFriendshipDetailModel(
        @SerializedName("prefix_txt") val prefixTxt: String,
        @SerializedName("friendship_desc") val friendshipDesc : FriendshipModel?,
        @SerializedName("next_friendship_desc") val nextFriendshipDesc : FriendshipModel?,
        @SerializedName("my_portrait") val myPortrait : String,
        @SerializedName("other_portrait") val otherPortrait : String
) : ProguardKeep
