/*
 * Gson model pairing the integer "switch" value with an optional list of H5ChannelItem entries.
 */
package com.quavatro.cyvozo.pay.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class H5ChannelsBean(
    @SerializedName("switch") val h5ChannelOn: Int,
    @SerializedName("channels") val channels: List<H5ChannelItem>?
) : ProguardKeep
