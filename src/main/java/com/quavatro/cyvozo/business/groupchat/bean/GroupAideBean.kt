package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * group aide parameters
 * @property groupId Int
 * @property groupName String
 * @property joinStatus Int
 * @property joinPortrait String
 * @property joinNick String
 * @property operatorNick String?
 * @property launchTime Int
 * @property joinUid Int
 * @property operatorId Int
 * @constructor
 */
data  class GroupAideBean(@SerializedName("group_id") val groupId:Int
                                ,@SerializedName("group_name") val groupName:String
                                ,@SerializedName("join_status") val joinStatus:Int
                                ,@SerializedName("join_portrait") val joinPortrait:String
                                ,@SerializedName("join_nick") val joinNick:String
                                ,@SerializedName("operator_nick") val operatorNick:String?
                                ,@SerializedName("launch_time") val launchTime:Int
                                ,@SerializedName("join_uid") val joinUid:Int
                                ,@SerializedName("operator_id") val operatorId:Int
):ProguardKeep
