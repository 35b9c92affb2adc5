package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.a.c
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * Nothing here ties memberCount to memberInfos.size, so the two can differ.
 */
data class GroupInfoBean(@c(a = "group_profile")
                         val groupProfile: GroupProfileBean,
                         @c(a = "member_count")
                         val memberCount: Int,
                         @c(a = "members_info")
                         val memberInfos: List<MemberInfo>,
                         @c(a = "quick_lines")
                         val quickLines: List<String>,
                         @c(a = "user_group_setting")
                         val userGroupSetting: UserGroupSetting) : ProguardKeep
