/*
 * Request parameters for the switch call, where target_uid picks the user and switch is 1 to turn
 * notifications on or 0 to turn them off.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/link_notify_switch", builder = InkeURLBuilder::class)
internal class SwitchNotifyParam : ParamEntity() {
    var target_uid = 0
    var switch = 0
}
