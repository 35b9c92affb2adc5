/*
 * Request bound to the link_notify_residue endpoint, with no fields of its own;
 * NoticeRepository.fetchRemainTime sends it.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(url = "App_HOST/api/user/relation/link_notify_residue",
    builder = InkeURLBuilder::class)
internal class NoticeFansRemainTimeParam : ParamEntity()
