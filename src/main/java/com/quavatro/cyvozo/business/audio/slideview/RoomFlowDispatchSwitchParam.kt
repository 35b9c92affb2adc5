/*
 * Request parameters for the switch lookup. The annotation ties this class to its path and URL
 * builder, and liveid holds the room id set by RoomFlowDispatchSwitchApi.
 */
package com.quavatro.cyvozo.business.audio.slideview

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(path = "App_HOST/api/hall/check_is_attractive_room", builder = InkeURLBuilder::class)
internal class RoomFlowDispatchSwitchParam : ParamEntity() {
    var liveid: String? = null
}
