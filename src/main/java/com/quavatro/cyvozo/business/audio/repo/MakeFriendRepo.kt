/*
 * Builds MakeFriendApi through ApiServiceCreator and passes every argument to fetchRankList in the
 * same order. It composes the result with HttpTransformer before returning it.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.HttpTransformer
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModelResult
import io.reactivex.Observable

object MakeFriendRepo {

    fun fetchMakeFriendLove(
        liveId: String?,
        liverUid: Int?,
        uid: Int,
        start: Int,
        count: Int,
        type: String
    ): Observable<MakeFriendLoveModelResult> {
        // Nothing is sent until the returned Observable is subscribed, because Retrofit's RxJava
        // calls are cold.
        return ApiServiceCreator.create(MakeFriendApi::class.java)
            .fetchRankList(liveId, liverUid, uid, start, count, type)
            .compose(HttpTransformer())
    }
}
