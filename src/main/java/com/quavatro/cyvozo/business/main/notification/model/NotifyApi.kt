package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.HttpWorkerWrapper
import com.quavatro.cyvozo.network.http.response.HttpResponse2
import rx.Observable

/**
 * Builds the two notify requests. Both return unsubscribed streams of the parsed response.
 */
object NotifyApi {
    // The last argument 0 requests no caching
    fun fetchNotifyList(start: Int, count: Int): Observable<HttpResponse2<NotifyUserList>> {
        // The response body is parsed as NotifyUserList.
        return HttpWorkerWrapper.get(NotifyFansListParam().also {
            it.start = start
            it.count = count
        }, HttpResponse2(NotifyUserList::class.java), null, 0)
    }

    fun postSwitch(targetUid: Int, state: Boolean): Observable<HttpResponse2<SwitchNotify>> {
        return HttpWorkerWrapper.post(SwitchNotifyParam().also {
            it.target_uid = targetUid
            // The Boolean becomes 1 or 0, matching the value NotifyUser reads back.
            it.switch = if (state) 1 else 0
        }, HttpResponse2(SwitchNotify::class.java), null, 0)
    }
}
