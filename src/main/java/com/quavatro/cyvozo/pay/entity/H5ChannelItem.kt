/*
 * Gson model for one H5 payment channel, read from the icon, title, subtitle, url and packages
 * keys; every field is nullable, so any of them may be null.
 */
package com.quavatro.cyvozo.pay.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class H5ChannelItem(
    @SerializedName("icon") val iconUrl: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("packages") val packages: List<String>?
) : ProguardKeep
