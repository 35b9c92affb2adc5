/*
 * Response of a gift exchange call, carrying one nullable flag that tells whether exchanging is
 * still allowed.
 */
package com.quavatro.cyvozo.business.user.account.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class GiftExchangeResultModel : BaseModel() {

    var data: Data? = null

    class Data {
        @SerializedName("is_can_exchange")
        var canExchage: Boolean? = null
    }
}
