/*
 * Request body with a group id, a uid and a URL string; Gson writes url under the key cover and
 * groupId as group_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupCoverParams(
    @SerializedName("group_id") val groupId: Int,
    val uid: Int,
    @SerializedName("cover") val url: String
) : ProguardKeep
