/*
 * Response extending ApiBaseResult whose "payments" array maps to PayGear entries.
 */
package com.quavatro.cyvozo.pay.entity

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName

data class PayGearsResult(@SerializedName("payments") val payGears: List<PayGear>) : ApiBaseResult()
