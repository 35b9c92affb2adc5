/*
 * Gson maps the JSON "card_data" array onto a list of honor card models.
 */
package com.galleza.honor.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class AllHonorCard(
    @SerializedName("card_data") val cardData: ArrayList<HonorCardModel>
) : ProguardKeep
