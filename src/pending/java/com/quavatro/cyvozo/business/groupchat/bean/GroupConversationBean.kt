package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.a.c
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * lastMessage is nullable, so a conversation with no latest message still builds, and callers must
 * check it before use.
 */
data class GroupConversationBean(@c(a = "group_id")
                                 val groupId: Int,
                                 @c(a = "group_portrait")
                                 val groupPortrait: String,
                                 @c(a = "group_desc")
                                 val groupDesc: String,
                                 @c(a = "group_name")
                                 val groupName: String,
                                 @c(a = "unread")
                                 val unreadCount: Int,
                                 @c(a ="disturb_switch")
                                 val disturbSwitch: Int,
                                 @c(a = "top")
                                 val top: Int,
                                 @c(a = "at_status")
                                 val atStatus: Int,
                                 @c(a = "latest_message")
                                 val lastMessage: GroupChatBean?) : ProguardKeep{
    /**
     * The top, atStatus and disturbSwitch flags are ints, and only 1 counts as set. Any other
     * value reads false.
     */
    fun isTop(): Boolean = top == 1

    fun isAtMe(): Boolean = atStatus == 1

    fun isUnDisturb(): Boolean = disturbSwitch == 1
}
