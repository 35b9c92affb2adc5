/*
 * Query parameters for the background-list endpoint, whose path and URL builder come from the
 * annotation; count falls back to 12 when unset.
 */
package com.quavatro.cyvozo.business.audio.background.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(path = "App_HOST/api/live/bg_list", builder = InkeURLBuilder::class)
internal class RoomBgParam : ParamEntity() {

    var recordid: Int = 0
    var liveid: String = ""
    var count: Int = 12

}
