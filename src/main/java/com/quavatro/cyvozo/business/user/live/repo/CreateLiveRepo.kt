/*
 * Creates a live room and returns its model. The create reply passes through ResultTransformer,
 * its id drives a second info request, and the LiveModel from that reply is delivered on the
 * Android main thread.
 */
package com.quavatro.cyvozo.business.user.live.repo

import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object CreateLiveRepo {
    fun createLive(liveNewType: Int): Observable<LiveModel> {
        val liveService = ApiServiceCreator.create(LiveService::class.java)
        // Create the live room, then fetch its full info by the returned id
        return liveService.createLive(liveNewType)
            .compose(ResultTransformer(false))
            .flatMap(LiveInfoFetcher(liveService))
            .map(LiveModelExtractor)
            .observeOn(AndroidSchedulers.mainThread())
    }
}
