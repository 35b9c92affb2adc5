/*
 * Request parameters for the guild count call; the annotation supplies the endpoint path and URL
 * builder, and guild_id defaults to 0.
 */
package com.quavatro.cyvozo.business.room.union.model

import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(host = "App_HOST/api/guild/guild_count_meta", builder = InkeDefineUrlBuilder::class)
data class UnionCountParam(
    var guild_id: Int = 0
) : ParamEntity()
