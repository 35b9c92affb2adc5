/*
 * Gson model for one list row, holding the user's profile and their notification switch read from
 * a renamed JSON field.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.UserModel

class NotifyUser : ProguardKeep {
    var user: UserModel? = null

    @SerializedName("link_notify_switch") // 1 = on
    var switch = 0
}
