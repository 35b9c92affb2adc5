package com.quavatro.cyvozo.linkedme.model

import com.quavatro.cyvozo.mechanism.http.HttpWorkerWrapper
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable

/**
 * LinkedME 链接属性上报仓库
 */
object ReportRepository {

    /**
     * 上报链接属性到服务端
     *
     * @param shareId 分享 ID
     * @param link 深度链接
     * @param h5Url H5 分享页地址
     * @param channel 渠道
     * @param isNewUser 是否新用户
     * @param type 分享类型
     * @param liveId 直播 ID
     * @param from 来源
     */
    fun postReport(
        shareId: String,
        link: String,
        h5Url: String,
        channel: String,
        feature: String,
        isNewUser: Boolean,
        type: String,
        liveId: String,
        from: String
    ): Observable<ModelHttpResponse<ReportResult>> {
        return HttpWorkerWrapper.post(
            ReportShareParam(
                share_id = shareId,
                link = link,
                h5_url = h5Url,
                channel = channel,
                feature = feature,
                is_new_user = if (isNewUser) 1 else 0,
                type = type,
                live_id = liveId,
                from = from
            ),
            ModelHttpResponse(ReportResult::class.java),
            null,
            0 // CacheType.NO_CACHE
        )
    }
}
