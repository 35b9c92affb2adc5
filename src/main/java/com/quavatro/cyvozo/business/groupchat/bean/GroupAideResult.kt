package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * group aide parameters
 * @property infoList List<GroupAideBean>?
 * @constructor
 */
data class GroupAideResult(@SerializedName("apply_info") val infoList:List<GroupAideBean>?):ProguardKeep
