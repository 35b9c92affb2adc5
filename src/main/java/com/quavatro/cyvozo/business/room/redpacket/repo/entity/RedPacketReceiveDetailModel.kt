/*
 * Carries red packet claim progress as received and total counts together with the claiming users.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * list comes from the detail key and is nullable.
 */
data class RedPacketReceiveDetailModel(var receive_num: Int = 0,
                                       var total_num: Int = 0,
                                       @SerializedName("detail") var list: List<RedPacketUserModel>?) : ProguardKeep
