/*
 * Carries the user's position in a group, read from JSON "position".
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class UserGroupPermission(
        @SerializedName("position") val permission: Int
) : ProguardKeep {

    /**
     * A position of zero counts as not having joined.
     */
    fun isNoJoin(): Boolean {
        return permission == 0
    }
}
