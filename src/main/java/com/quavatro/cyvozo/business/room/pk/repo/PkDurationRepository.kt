/*
 * Builds PkDurationApi calls and passes each result through ResultTransformer before callers such
 * as RoomPkDurationViewModel subscribe.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkDurationConfigModel

import io.reactivex.Observable

object PkDurationRepository {

    /**
     * Arguments map positionally onto PkDurationAddParams as pk_id, live_id, count; no request is
     * sent until the returned Observable is subscribed.
     */
    fun addDuration(pkId: String, liveId: String, count: Int): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(PkDurationApi::class.java)
            .buyTime(PkDurationAddParams(pkId, liveId, count))
            .compose(ResultTransformer())
    }

    fun fetchDurationConfig(): Observable<ApiDataResult<RoomPkDurationConfigModel>> {
        return ApiServiceCreator.create(PkDurationApi::class.java)
            .getBuyConfig()
            .compose(ResultTransformer(true))
    }
}
