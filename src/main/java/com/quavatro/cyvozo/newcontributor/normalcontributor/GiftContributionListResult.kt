/*
 * Rank list response on the ApiBaseResult base: Gson fills rankList from rank_list and myData from
 * my_board_info.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName

data class GiftContributionListResult(
        @SerializedName(value = "rank_list") val rankList: ArrayList<GiftContributionRankModel>,
        @SerializedName(value = "my_board_info") val myData: GiftContributionMyModel
) : ApiBaseResult()
