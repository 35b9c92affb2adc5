/*
 * Request body with a group id, a uid and an IntArray that Gson writes under ids; equals and
 * hashCode are overridden so the array takes part by its contents.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class InviteJoinGroupParam(
    @SerializedName("group_id") val groupId: Int,
    val uid: Int,
    @SerializedName("ids") val idArr: IntArray
) : ProguardKeep {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InviteJoinGroupParam

        if (groupId != other.groupId) return false
        if (uid != other.uid) return false
        // Order counts here: ids [1, 2] and [2, 1] make two unequal instances.
        if (!idArr.contentEquals(other.idArr)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = groupId
        result = 31 * result + uid
        // contentHashCode keeps hashing consistent with equals, so instances with equal id arrays
        // land in the same hash bucket.
        result = 31 * result + idArr.contentHashCode()
        return result
    }
}
