/*
 * Holds one user's settings for a group as decoded by Gson: position, join status, message and top
 * flags, and the join condition code.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class UserGroupSetting(
        @SerializedName("position") val permission: Int,
        @SerializedName("join_status") val joinStatus: Int,
        @SerializedName("group_msg_status") val groupMsgStatus: Boolean,
        @SerializedName("top") val top: Boolean,
        @SerializedName("join_condition") val joinCondition: Int
) : ProguardKeep
