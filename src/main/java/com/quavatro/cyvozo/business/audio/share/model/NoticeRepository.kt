/*
 * Builds one request per endpoint and hands it to RxHttp.requestWrapped. Each request pairs a
 * parameter object, filled with the live id where the endpoint takes one, with a response holder
 * typed to the expected model. The object holds no state, and each call returns a new Observable
 * that SharePresenter subscribes to.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable

object NoticeRepository {

    // The last argument selects the no-cache mode
    fun fetchRemainTime(): Observable<ModelHttpResponse<NoticeRemainTime>> {
        // The model class passed here fixes the type of resultEntity.
        val response2 = ModelHttpResponse(NoticeRemainTime::class.java)
        val param = NoticeFansRemainTimeParam()
        return RxHttp.requestWrapped(param, response2, null, 0)
    }

    fun fetchRoomRemainTime(liveId: String): Observable<ModelHttpResponse<NoticeRemainTime>> {
        val response2 = ModelHttpResponse(NoticeRemainTime::class.java)
        val param = NoticeRoomRemainTimeParam()
        param.liveId = liveId
        return RxHttp.requestWrapped(param, response2, null, 0)
    }

    fun fetchFansNotice(liveId: String): Observable<ModelHttpResponse<NoticeFans>> {
        val response2 = ModelHttpResponse(NoticeFans::class.java)
        val param = NoticeFansParam()
        param.liveId = liveId
        return RxHttp.requestWrapped(param, response2, null, 0)
    }
}
