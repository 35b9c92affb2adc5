/*
 * The caller's own board entry from my_board_info: rank, uid and contribution as ints, plus an
 * optional user under the user key.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.UserModel

data class GiftContributionMyModel(val rank: Int, val uid: Int, val contribution: Int,
                                   @SerializedName(value = "user") val userModel: UserModel?) : ProguardKeep
