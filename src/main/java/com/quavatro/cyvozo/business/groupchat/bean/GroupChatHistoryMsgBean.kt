/*
 * Holds one page of message history: the messages, a has_more flag, and the value read from
 * "next_sequence".
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChatHistoryMsgBean(
        @SerializedName("has_more") val hasMore: Int,
        @SerializedName("next_sequence") val nextVersionId: Long,
        @SerializedName("msg_list") val msgs: List<GroupChatBean>
) : ProguardKeep {
    /**
     * Only 1 counts as more; 0 or any other value is false.
     */
    fun hasMore(): Boolean = hasMore == 1
}
