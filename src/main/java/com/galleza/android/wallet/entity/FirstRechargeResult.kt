/*
 * Gson-mapped reply of the first-recharge switch call: a flag that defaults to false, plus an
 * optional promotion list.
 */
package com.galleza.android.wallet.entity

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName

data class FirstRechargeResult(
        @SerializedName("is_first_charge")
        var freshUser: Boolean = false,

        @SerializedName("gifts")
        val list: List<PromotionListItem>?
) : ApiBaseResult()
