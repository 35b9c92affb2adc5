/*
 * Exposes the three GroupAideService endpoints as RxJava Observables. Each call creates the
 * service through ApiServiceCreator and composes ResultTransformer onto the response before
 * handing it back. The object holds no state, so calls are independent and may be made in any
 * order.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideResult
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideStatusBean
import io.reactivex.Observable

object GroupAideRepository {

    fun getGroupAide(): Observable<ApiDataResult<GroupAideResult>> {
        return ApiServiceCreator.create(GroupAideService::class.java).getGroupAide().compose(ResultTransformer())
    }

    /**
     * The four ints are passed positionally into HandleJoinMessageParams, so their order here must
     * match its groupId, joinUid, approve, uid order; joinUid ends up under the JSON key to_id.
     */
    fun approveJoinMessage(groupId: Int, joinUid: Int, approve: Int, uid: Int): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(GroupAideService::class.java).approveJoinMessage(
            HandleJoinMessageParams(
                groupId,
                joinUid,
                approve,
                uid
            )
        ).compose(ResultTransformer<ApiBaseResult>())
    }

    fun getGroupAideStatus(): Observable<ApiDataResult<GroupAideStatusBean>> {
        return ApiServiceCreator.create(GroupAideService::class.java)
            .getGroupAideStatus().compose(ResultTransformer())
    }
}
