/*
 * Mutable model for one recharge tier, where every field has a default, so a missing JSON key
 * leaves zero or an empty string.
 */
package com.quavatro.cyvozo.pay.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor for this
 * class.
 */
data class PayGear(
    /**
     * 档位ID
     */
    var id: Int = 0,

    var buck_id: Int = 0,

    /**
     * 充值数目
     */
    var num: Int = 0,

    /**
     * 额外赠送
     */
    var sys_num: Int = 0,

    /**
     * 充值金额（分）
     */
    var pay_money: Int = 0,

    /**
     * 原价（分）
     */
    var origin_money: Int = 0,

    /**
     * 档位描述
     */
    var desc: String = "",

    var pid: Int = 0,

    var type: Int = 0,

    /**
     * 商品编码
     */
    var product_id: String = "",

    var worthWhile :Int =0

) : ProguardKeep
