package com.quavatro.cyvozo.business.groupchat.detail.model

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

/**
 * 邀请成员列表Model
 *
 * @param selected 是否选中
 * @param info 成员信息
 */
data class InviteModel(var selected: Boolean = false, val info: MemberInfo, var invited: Boolean = false) : ProguardKeep
