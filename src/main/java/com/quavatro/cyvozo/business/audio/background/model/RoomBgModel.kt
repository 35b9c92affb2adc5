/*
 * Builds a background-list request from the live id, page size and record offset, then hands it to
 * HttpWorkerWrapper.get with a response parsed as GetBgList. It returns an Observable, so nothing
 * is sent until the caller subscribes.
 */
package com.quavatro.cyvozo.business.audio.background.model

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.mechanism.http.HttpWorkerWrapper
import com.quavatro.cyvozo.network.http.response.HttpResponse
import rx.Observable

object RoomBgModel : ProguardKeep {

    fun reqRoomBgListData(liveId: String, count: Int, recordId: Int): Observable<HttpResponse<GetBgList>> {
        val request = RoomBgParam().apply {
            this.liveid = liveId
            this.recordid = recordId
            this.count = count
        }
        // last argument is the cache type: no cache
        return HttpWorkerWrapper.get(request, HttpResponse<GetBgList>((GetBgList::class.java)), null, 0)
    }

}
