/*
 * Luck point response: point and maxHoe map from luck_point and exchange_hammer and default to
 * zero when absent, alongside an optional description.
 */
package com.quavatro.cyvozo.business.user.account.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class MyLuckyPointModel : BaseModel() {

    var data: Data? = null

    class Data : ProguardKeep {
        @SerializedName("luck_point")
        var point = 0
        @SerializedName("exchange_hammer")
        var maxHoe = 0
        var description: String? = null
    }
}
