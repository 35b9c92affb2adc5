/*
 * Sends one verification request for the given uid and returns an observable whose response RxHttp
 * parses into an AdultVerify.
 */
package com.quavatro.cyvozo.user.safety.model

import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import com.quavatro.cyvozo.user.safety.AdultVerify
import rx.Observable

object AdultVerifyModel {

    fun fetchVerify(uid: Int): Observable<ModelHttpResponse<AdultVerify>> {
        // apply sets uid on a fresh param before it is sent.
        return RxHttp.request(AdultVerifyParam().apply {
            this.uid = uid
        }, ModelHttpResponse(AdultVerify::class.java), null, 0)// 不缓存
    }
}
