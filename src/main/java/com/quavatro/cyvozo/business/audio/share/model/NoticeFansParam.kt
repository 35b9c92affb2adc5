/*
 * Request parameters for the link_notify_join endpoint, built by NoticeRepository.fetchFansNotice.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(url = "App_HOST/api/user/relation/link_notify_join",
    builder = InkeURLBuilder::class)
internal class NoticeFansParam : ParamEntity() {
    /**
     * Empty until fetchFansNotice assigns the caller's live id.
     */
    var liveId = ""
}
