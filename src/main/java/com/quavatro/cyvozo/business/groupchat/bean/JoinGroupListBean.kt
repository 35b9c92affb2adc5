/*
 * Holds one Gson-decoded response of joined groups: a nullable list under "join_group", an integer
 * "has_more" flag and "hot_num".
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class JoinGroupListBean(
        @SerializedName("join_group")
        val list: ArrayList<GroupBean>?,
        @SerializedName("has_more")
        val hasMore: Int,
        @SerializedName("hot_num")
        val hotNum: Int = -1
) : ProguardKeep
