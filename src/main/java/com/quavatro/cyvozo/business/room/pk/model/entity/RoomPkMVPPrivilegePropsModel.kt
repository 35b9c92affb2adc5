/*
 * One privilege option from the mvp_config list: Gson maps id, url and name into vals, while check
 * is a mutable flag read under its own key and starting false.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class RoomPkMVPPrivilegePropsModel(
        /**礼物id*/
        @SerializedName("id")
        val propsId: Int,
        /**礼物icon*/
        @SerializedName("url")
        val propsIcon: String,
        /**礼物描述*/
        @SerializedName("name")
        val propsDesc: String,
        var check: Boolean = false
) : ProguardKeep {
}
