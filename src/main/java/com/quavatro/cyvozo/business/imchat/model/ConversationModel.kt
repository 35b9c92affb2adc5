/*
 * Holds one chat conversation as either a private or a group chat, tagged by type 1 or 2. The
 * companion factories set the tag and fill the matching field, leaving the other null.
 */
package com.quavatro.cyvozo.business.imchat.model

import com.ralmevia.chatdata.entity.IChatContact
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.bean.GroupConversationBean

/**
 * 聊天会话
 */
data class ConversationModel(
        val type: Int,
        val privateChatConversation: IChatContact? = null,
        val groupChatConversation: GroupConversationBean? = null) : ProguardKeep {

    /**
     * Any type other than 1 or 2 makes both checks return false.
     */
    fun isPrivateChat(): Boolean {
        return type == 1
    }

    fun isGroupChat(): Boolean {
        return type == 2
    }

    companion object {
        fun ofPrivateChat(conversation: IChatContact): ConversationModel {
            return ConversationModel(1, conversation)
        }

        /**
         * Null is passed explicitly so the group bean lands in the third parameter.
         */
        fun ofGroupChat(conversation: GroupConversationBean): ConversationModel {
            return ConversationModel(2, null, conversation)
        }
    }
}
