/*
 * Live-room load data that Gson fills from JSON, adding a nested Info object, a uid and the
 * live_id string to BaseModel.
 */
package com.quavatro.cyvozo.business.room.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.BaseModel

/**
 *  直播间加载数据实体
 */

class LiveInfoModel : BaseModel() {

    var info: LiveInfoModel.Info? = null

    var uid: Int? = null

    @SerializedName("live_id")
    var liveId: String = ""

    class Info {
    }
}
