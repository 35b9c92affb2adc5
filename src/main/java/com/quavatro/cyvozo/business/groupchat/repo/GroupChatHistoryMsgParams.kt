/*
 * Request body for a page of group chat history; the property versionId is sent under the JSON key
 * sequence.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChatHistoryMsgParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("sequence") val versionId: Long,
    @SerializedName("page_size") val pageSize: Int,
) : ProguardKeep
