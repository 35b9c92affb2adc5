/*
 * Gson page of group members: members fills data, has_more is read as an Int, and manager_count is
 * read into adminCount.
 */
package com.quavatro.cyvozo.business.groupchat.detail.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import java.util.ArrayList

data class GroupMemberPageModel(
        @SerializedName(value = "members")
        val data: ArrayList<MemberInfo>,
        @SerializedName(value = "has_more")
        val hasMore: Int,
        @SerializedName(value = "manager_count")
        val adminCount: Int
) : ProguardKeep
