/*
 * Request for saving a certification. The annotation picks the URL builder and save path, and
 * CertificationApi fills the fields before posting.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

/**
 * 实名认证保存
 * */

@UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder::class, path = "App_HOST/api/cert/taxes-save")
class CertificationSaveParam : ParamEntity() {
    /**
     * This is a val, so every save carries the same platform tag.
     */
    val card_platform = "yinpao"
    var card_source = 1
    var card_img_url_f = ""
    var card_img_url_b = ""
    var card_type = 1

    // 图片来源
    var img_from = 0
}
