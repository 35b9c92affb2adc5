/*
 * Gson maps one group conversation entry into this bean, taking each field from the JSON key named
 * in its SerializedName; GroupConversationBeanResult holds a list of these under user_groups. The
 * flag fields arrive as Ints, and the helper methods turn them into Booleans by checking for
 * exactly 1.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * lastMessage is the only field typed as nullable, so callers must handle a conversation with no
 * latest_message.
 */
data class GroupConversationBean(@SerializedName("group_id")
                                 val groupId: Int,
                                 @SerializedName("group_portrait")
                                 val groupPortrait: String,
                                 @SerializedName("group_desc")
                                 val groupDesc: String,
                                 @SerializedName("group_name")
                                 val groupName: String,
                                 @SerializedName("unread")
                                 val unreadCount: Int,
                                 @SerializedName("disturb_switch")
                                 val disturbSwitch: Int,
                                 @SerializedName("top")
                                 val top: Int,
                                 @SerializedName("at_status")
                                 val atStatus: Int,
                                 @SerializedName("latest_message")
                                 val lastMessage: GroupChatBean?) : ProguardKeep{
    /**
     * Any value other than 1, such as 0 or 2, reads as false.
     */
    fun isTop(): Boolean = top == 1

    fun isAtMe(): Boolean = atStatus == 1

    fun isUnDisturb(): Boolean = disturbSwitch == 1
}
