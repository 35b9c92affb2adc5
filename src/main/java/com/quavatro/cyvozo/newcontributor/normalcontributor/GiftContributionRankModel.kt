/*
 * One rank_list entry: uid and contribution map by property name, and the nullable user model
 * comes from the user key.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.UserModel

data class GiftContributionRankModel(val uid: Int, val contribution: Int, @SerializedName(value = "user") val userModel: UserModel?): ProguardKeep
