/*
 * Gson result for members under a ban in a group, with a count and the members array mapped onto
 * memberList.
 */
package com.quavatro.cyvozo.business.groupchat.detail.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChatBanBean(
        val count: Int,
        @SerializedName(value = "members")
        val memberList: List<GroupChatBanMemberBean>
): ProguardKeep
