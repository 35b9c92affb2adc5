/*
 * Gson model for the super-admin check, with a super flag and a log flag, each treated as set when
 * 1.
 */
package com.quavatro.cyvozo.business.superadmin.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class SuperAdmin : BaseModel() {
    @SerializedName("super")
    var isSuper: Int = 0;

    @SerializedName("log_flag")
    var log_flag: Int = 0; // 为 1 时触发日志推送通知
}
