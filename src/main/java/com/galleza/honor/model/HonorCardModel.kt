/*
 * Holds one honor card as Gson reads it, with annotated fields taken from snake_case JSON keys.
 */
package com.galleza.honor.model

import com.galleza.honor.HonorCardConfig
import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and omitted fields stay
 * -1, empty, null or the configured layout type.
 */
data class HonorCardModel(
    val index: Int = -1,
    @SerializedName("card_id") val cardId: Int = -1,
    val url: String = "",
    @SerializedName("url_type") val urlType: Int = -1,
    val rank: Int? = null,
    @SerializedName("card_type") val cardType: Int = -1,
    val link: String = "",
    @SerializedName("card_name") val cardName: String = "",
    val layoutType: Int = HonorCardConfig.defaultLayoutType()
) : ProguardKeep
