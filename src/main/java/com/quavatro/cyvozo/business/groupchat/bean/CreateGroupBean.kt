package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 *  create group parameters
 * @property id Int
 * @property exist Int
 * @constructor
 */
data class CreateGroupBean(@SerializedName("group_id") val id:Int
        , val exist:Int):ProguardKeep
