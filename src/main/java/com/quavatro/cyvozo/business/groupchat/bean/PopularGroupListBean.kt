/*
 * Wraps the Gson-decoded "popular_group" array, which may be null, as a list of GroupBean.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class PopularGroupListBean(
        @SerializedName("popular_group") val list: List<GroupBean>?
) : ProguardKeep
