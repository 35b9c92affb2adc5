/*
 * Approval request body: joinUid is sent as to_id and approve as an int. uid has no
 * @SerializedName, so its Kotlin name is the key.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class HandleJoinMessageParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("to_id") val joinUid: Int,
    @SerializedName("approve") val approve: Int,
    val uid: Int
) : ProguardKeep
