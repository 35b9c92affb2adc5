/*
 * Gson-mapped decoration config response: a list of decorations and one shared conversion
 * description. Each entry carries an id, image url, duration, a nullable exchange flag, and the
 * exchange count and gift name used when converting it.
 */
package com.quavatro.cyvozo.business.user.account.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class DecorateConfigModel : BaseModel() {

    var data: DataWrapper? = null

    class DataWrapper {
        @SerializedName("decorate_info")
        var decorateInfoList: MutableList<DecorateInfo>? = null
        @SerializedName("desc")
        var decorateConvertDesc: String = ""
    }

    class DecorateInfo {
        var id = 0
        var url: String? = null
        var duration = 0
        @SerializedName("is_can_exchange")
        var canExchange: Boolean? = null
        @SerializedName("decorate_name")
        var decorateName: String? = null
        @SerializedName("exc_num")
        var excNum = 0
        @SerializedName("exc_gift_name")
        var excGiftName = ""
    }
}
