package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * group aide status
 * @property unRead Int
 * @property authority Boolean
 * @property lastApplyTime Long
 * @constructor
 */
data class GroupAideStatusBean(@SerializedName("untreated") val unRead:Int
                           ,@SerializedName("authority") val authority:Boolean
                           ,@SerializedName("last_apply_time") val lastApplyTime:Long):ProguardKeep
