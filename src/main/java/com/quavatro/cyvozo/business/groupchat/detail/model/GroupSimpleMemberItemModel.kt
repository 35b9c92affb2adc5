package com.quavatro.cyvozo.business.groupchat.detail.model

import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

/**
 * 用于多人复用 Item 的 Item
 */
data class GroupSimpleMemberItemModel(val memberModel: MemberInfo?, val itemType: Int = 1, val clickEvent: (MemberInfo?)->Unit = {})
