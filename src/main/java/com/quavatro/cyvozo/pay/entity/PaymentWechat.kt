/*
 * Response of the WeChat create-payment call; extending ApiBaseResult lets PurseRepository pass it
 * through ResultTransformer without changing its type.
 */
package com.quavatro.cyvozo.pay.entity

import com.galleza.android.network.ApiBaseResult

data class PaymentWechat(
    val noncestr: String = "",
    val order: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    val sign: String = "",
    val timestamp: Int = 0,
    val is_first_charge: Boolean = false
) : ApiBaseResult()
