/*
 * Retrofit interface with one ranking-list query whose result arrives as an Observable of
 * MakeFriendLoveModelResult.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModelResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@ApiUrl(url = "App")
interface MakeFriendApi {

    /**
     * 获取排行榜列表
     */
    @GET("/api/room/rank_list")
    fun fetchRankList(
        @Query("liveid") liveId: String?,
        @Query("liver_uid") liverUid: Int?,
        @Query("uid") uid: Int,
        @Query("start") start: Int,
        @Query("count") count: Int,
        @Query("type") type: String
    ): Observable<MakeFriendLoveModelResult>
}
