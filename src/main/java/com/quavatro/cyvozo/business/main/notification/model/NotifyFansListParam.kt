/*
 * Query parameters for the list request, where start is an item offset rather than a page number
 * and count is the page size.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/link_notify_list", builder = InkeURLBuilder::class)
internal class NotifyFansListParam : ParamEntity() {
    var start = 0
    var count = 0
}
