/*
 * Holds a user's honor card summary, with owned and not-owned counts plus the card list, read from
 * snake_case JSON keys.
 */
package com.galleza.honor.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * hasCard is the only var here, so it alone can change after parsing.
 */
data class PersonalHonorCard(
        @SerializedName("has_card") var hasCard: Int,
        @SerializedName("not_owned_size") val notAcquireSize: Int,
        @SerializedName("owned_size") val ownedCardSize: Int,
        @SerializedName("card_data") val cardData: ArrayList<HonorCardModel>
) : ProguardKeep
