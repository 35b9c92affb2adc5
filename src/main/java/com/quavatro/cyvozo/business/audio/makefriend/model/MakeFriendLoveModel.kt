/*
 * Gson-decoded ranked user entry with defaults for every field, two fields mapped from snake_case
 * keys, plus a filtered view of its verification entries.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.common.plugin.model.UserModel.VerifyInfo

data class MakeFriendLoveModel(
    val id: Int = 0,
    val nick: String = "",
    val level: Int = 0,
    val point: Int = 0,
    val gender: Int = 0,
    val portrait: String = "",
    val stranger: Int = 0,
    @SerializedName("vip_level") val vipLevel: Int = 0,
    @SerializedName("verify_list") val verifyList: List<VerifyInfo> = mutableListOf()
) : ProguardKeep {
    /**
     * Rebuilt on every read: null when CollectionUtils reports verifyList empty, but an empty list
     * when entries exist and none is flagged selected.
     */
    val selectedVerifyList: List<VerifyInfo>?
        get() {
            if (CollectionUtils.isEmpty(verifyList)) {
                return null
            }
            val list = mutableListOf<VerifyInfo>()
            verifyList.forEach {
                if (it.is_selected) {
                    list.add(it)
                }
            }
            return list
        }
}
