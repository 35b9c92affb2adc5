/*
 * Request body pairing a group id and uid with a page number; Gson writes group_id and pagesize,
 * and pageSize defaults to 50 when omitted.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class FriendInviteParam(
    @SerializedName("group_id") val groupId: Int,
    val uid: Int,
    val page: Int,
    @SerializedName("pagesize") val pageSize: Int  = 50
) : ProguardKeep
