/*
 * Request body naming a group, a target id written by Gson as to_id, and a uid, with groupId sent
 * as group_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class RemoveMemberParam(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("to_id") val removeId: Int,
    val uid: Int
) : ProguardKeep
