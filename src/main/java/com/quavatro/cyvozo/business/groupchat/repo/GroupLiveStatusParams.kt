/*
 * Request body carrying only a group id, sent under the JSON key group_id.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupLiveStatusParams(@SerializedName("group_id") val groupId: Int): ProguardKeep
