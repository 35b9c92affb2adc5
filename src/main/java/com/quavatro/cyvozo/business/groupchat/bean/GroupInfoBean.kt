/*
 * Gson fills this bean with a group's details: its profile, member count, member list, quick lines
 * and the current user's settings for the group.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * memberCount comes from member_count and is not derived from memberInfos, so the two can differ.
 */
data class GroupInfoBean(@SerializedName("group_profile")
                         val groupProfile: GroupProfileBean,
                         @SerializedName("member_count")
                         val memberCount: Int,
                         @SerializedName("members_info")
                         val memberInfos: List<MemberInfo>,
                         @SerializedName("quick_lines")
                         val quickLines: List<String>,
                         @SerializedName("user_group_setting")
                         val userGroupSetting: UserGroupSetting) : ProguardKeep
