/*
 * Alipay order response; defaults give empty strings and false when fields are absent.
 */
package com.quavatro.cyvozo.pay.entity

import com.galleza.android.network.ApiBaseResult

data class PaymentAlipay(
        val order: String = "",
        val data: String = "",
        val sign_date: String = "",
        val is_first_charge: Boolean = false
) : ApiBaseResult()
