/*
 * Request body holding only a group id; the field-targeted annotation puts the name on the backing
 * field Gson reads, giving group_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupJoinInParams(
    @field:SerializedName("group_id") val groupId: Int
) : ProguardKeep
