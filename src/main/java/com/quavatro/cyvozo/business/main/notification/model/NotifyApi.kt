/*
 * Builds the two notification-relation HTTP calls as Rx observables. One is a paged GET of users
 * selected by item offset and count, and the other is a POST that sets one user's switch; both
 * responses are wrapped in ModelHttpResponse for their model class.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.HttpWorkerWrapper
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable

object NotifyApi {
    // The last argument 0 requests no caching
    fun fetchNotifyList(start: Int, count: Int): Observable<ModelHttpResponse<NotifyUserList>> {
        return HttpWorkerWrapper.get(NotifyFansListParam().also {
            it.start = start
            it.count = count
        }, ModelHttpResponse(NotifyUserList::class.java), null, 0)
    }

    fun postSwitch(targetUid: Int, state: Boolean): Observable<ModelHttpResponse<SwitchNotify>> {
        return HttpWorkerWrapper.post(SwitchNotifyParam().also {
            it.target_uid = targetUid
            // The boolean becomes the 1/0 integer form that NotifyUser.switch also uses.
            it.switch = if (state) 1 else 0
        }, ModelHttpResponse(SwitchNotify::class.java), null, 0)
    }
}
