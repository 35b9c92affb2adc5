/*
 * Retrofit endpoints for a PK's MVP privilege: getMvpInfo posts a PkMVPPrivilegeParams body and
 * returns the info model, while submitMvp posts a PkSelectMVPPrivilegeParams selection and returns
 * only a base result, both sent as JSON.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkMVPPrivilegeInfoModel

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface PkMVPApi {

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/pk/get_mvp_info")
    fun getMvpInfo(@Body params: PkMVPPrivilegeParams): Observable<ApiDataResult<RoomPkMVPPrivilegeInfoModel>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/pk/mvp_submit")
    fun submitMvp(@Body params: PkSelectMVPPrivilegeParams): Observable<ApiBaseResult>

}
