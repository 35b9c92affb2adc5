package com.quavatro.cyvozo.linkedme.model

import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

/**
 * 上报链接属性请求参数
 */
@UrlBuilder.RequestInfo(urlKey = "App_HOST/api/linkme/report", builder = InkeDefineUrlBuilder::class)
data class ReportShareParam(
    var share_id: String = "",
    var link: String = "",
    var h5_url: String = "",
    var channel: String = "",
    var feature: String = "",
    var is_new_user: Int = 0,
    var type: String = "",
    var live_id: String = "",
    var from: String = ""
) : ParamEntity()
