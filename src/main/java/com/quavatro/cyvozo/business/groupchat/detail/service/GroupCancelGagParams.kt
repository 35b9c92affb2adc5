/*
 * JSON body for the cancel-mute request; cancelId is serialized under the key to_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName

data class GroupCancelGagParams(
        @SerializedName("group_id") val groupId: Int,
        val uid: Int,
        @SerializedName("to_id") val cancelId: Int
)
