/*
 * Describes one vehicle as the server sends it, with JSON keys mapped to clearer names; isSelected
 * is a var, so selection can change after parsing.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class Vehicle(
    val id: Int,
    val duration: Int,
    @SerializedName("vehicle_point") val point: Int,
    @SerializedName("image3") val iconUrl: String?,
    val name: String?,
    val resource: VehicleResource?,
    @SerializedName("expire_time") val expireTime: String,
    @SerializedName("is_select") var isSelected: Boolean
) : ProguardKeep
