/*
 * Request body holding a group id and a uid, with groupId serialized by Gson as group_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName

data class GroupBanListParams(
    @SerializedName("group_id") val groupId: Int,
    val uid: Int
)
