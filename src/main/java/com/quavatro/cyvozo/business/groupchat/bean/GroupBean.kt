package com.quavatro.cyvozo.business.groupchat.bean

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * group parameters
 * @property id Int
 * @property portrait String
 * @property name String
 * @property desc String
 * @property scale Int
 * @property isHead Boolean
 * @constructor
 */

data class GroupBean(@SerializedName("group_id") val id:Int
                     ,@SerializedName("group_portrait") val portrait:String
                     ,@SerializedName("group_desc") val desc:String
                     ,@SerializedName("group_name") val name:String
                     ,@SerializedName("group_scale") val scale:Int
                     ,@SerializedName("position") val permission:Int
                     ,val isHead:Boolean = false
                     ,var hotNum:Int):ApiBaseResult(),ProguardKeep
