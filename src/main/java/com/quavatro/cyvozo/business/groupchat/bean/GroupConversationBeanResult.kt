package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 群聊数据结构封装
 *
 */
data class GroupConversationBeanResult (
        @SerializedName("user_groups")
        val result: List<GroupConversationBean>
): ProguardKeep
