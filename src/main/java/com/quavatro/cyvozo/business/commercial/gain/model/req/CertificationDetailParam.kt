/*
 * Request for the certification detail. The annotation gives the URL builder and path, and the
 * only field is the fixed platform tag.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

/**
 * 实名认证数据详情
 * */

@UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder::class, path = "App_HOST/api/cert/taxes-get-detail")
class CertificationDetailParam : ParamEntity() {
    val card_platform = "yinpao"
}
