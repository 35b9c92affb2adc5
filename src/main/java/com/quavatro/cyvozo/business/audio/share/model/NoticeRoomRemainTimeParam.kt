/*
 * Request parameters for the get_collect_residue endpoint, sent by
 * NoticeRepository.fetchRoomRemainTime.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(url = "App_HOST/api/room/collect/get_collect_residue", builder = InkeURLBuilder::class)
internal class NoticeRoomRemainTimeParam : ParamEntity() {
    /**
     * Defaults to empty; fetchRoomRemainTime overwrites it with the caller's live id.
     */
    var liveId = ""
}
