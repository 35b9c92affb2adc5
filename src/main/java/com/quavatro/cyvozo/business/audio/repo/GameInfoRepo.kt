/*
 * Builds an UpdateLiveInfoParam with info_type fixed at 8 and the given game info, then posts it
 * through LiveUpdateApi and composes the Observable with HttpTransformer. The two methods differ
 * only in the live_new_type they send.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.HttpTransformer
import io.reactivex.Observable

object GameInfoRepo {

    fun updateGameInfoWithType(id: String, type: Int, liveGameInfo: String): Observable<ApiBaseResult> {
        // The caller's type goes into live_new_type. For example, type 3 sends live_new_type 3
        // instead of the default -1.
        val param = UpdateLiveInfoParam(id = id, info_type = 8,live_new_type = type,live_game_info = liveGameInfo)

        return ApiServiceCreator.create(LiveUpdateApi::class.java).updateLiveInfo(param)
            .compose(HttpTransformer())
    }


    fun updateGameInfo(id: String, liveGameInfo: String): Observable<ApiBaseResult> {
        // This sends the same request as updateGameInfoWithType(id, 1, liveGameInfo).
        val param = UpdateLiveInfoParam(id = id, info_type = 8,live_game_info = liveGameInfo,live_new_type = 1)

        return ApiServiceCreator.create(LiveUpdateApi::class.java).updateLiveInfo(param)
            .compose(HttpTransformer())
    }
}
