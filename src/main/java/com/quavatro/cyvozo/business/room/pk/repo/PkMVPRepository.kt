/*
 * Wraps PkMVPApi calls, building each request body from plain arguments and composing both results
 * with the no-argument ResultTransformer.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkMVPPrivilegeInfoModel

import io.reactivex.Observable

object PkMVPRepository {

    fun getMvpInfo(liveId: String, pkId: String): Observable<ApiDataResult<RoomPkMVPPrivilegeInfoModel>> {
        return ApiServiceCreator.create(PkMVPApi::class.java)
            .getMvpInfo(PkMVPPrivilegeParams(pkId, liveId))
            .compose(ResultTransformer())
    }

    fun submitMvp(id: Int, pkedLiveid: String, winner: String, pkId: String): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(PkMVPApi::class.java)
            .submitMvp(PkSelectMVPPrivilegeParams(id, pkedLiveid, winner, pkId))
            .compose(ResultTransformer())
    }

}
