/*
 * Gson page of group invite candidates: members fills data, has_more arrives as an Int rather than
 * a boolean, and friend fills hasFriend.
 */
package com.quavatro.cyvozo.business.groupchat.detail.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import java.util.ArrayList

data class GroupInviteFriendModel(
        @SerializedName(value = "members")
        val data: ArrayList<MemberInfo>,
        @SerializedName(value = "has_more")
        val hasMore: Int,
        @SerializedName(value = "friend")
        val hasFriend: Boolean
) : ProguardKeep
