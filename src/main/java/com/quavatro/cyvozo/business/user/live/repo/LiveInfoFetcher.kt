/*
 * Acts as the flatMap step in CreateLiveRepo: it takes the created room's liveId, requests that
 * room's info, and passes the reply through ResultTransformer just as the first call does.
 */
package com.quavatro.cyvozo.business.user.live.repo

import com.galleza.android.network.ResultTransformer
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class LiveInfoFetcher(val liveService: LiveService) : Function<CreateLiveResult, ObservableSource<LiveInfoResult>> {

    override fun apply(createLiveResult: CreateLiveResult): ObservableSource<LiveInfoResult> {
        return liveService.getLiveInfo(createLiveResult.liveId)
            .compose(ResultTransformer(false))
    }
}
