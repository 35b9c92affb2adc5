/*
 * Fetches one page of room backgrounds and emits it as a plain list. The BackgroundApi call goes
 * through ResultTransformer(true) and then BackgroundItemsMapper, so subscribers get an empty
 * list, not null, when the response has no "bg" array.
 */
package com.quavatro.cyvozo.business.audio.background.repo

import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import io.reactivex.functions.Function
import io.reactivex.Observable

object BackgroundRepository {

    /**
     * Passes the parsed list through, and gives an empty list when the "bg" array is missing.
     */
    private object BackgroundItemsMapper : Function<BackgroundListModel, List<RoomBgInfo>> {

        override fun apply(model: BackgroundListModel): List<RoomBgInfo> {
            return model.items ?: emptyList()
        }
    }

    /**
     * Arguments are sent unchanged as query parameters. BackgroundViewModel treats recordId 0 as
     * the first page.
     */
    fun fetchBackgrounds(liveId: String, recordId: Int, count: Int): Observable<List<RoomBgInfo>> {
        return ApiServiceCreator.create(BackgroundApi::class.java).fetchBackgroundList(liveId, recordId, count)
                .compose(ResultTransformer(true))
                .map(BackgroundItemsMapper)
    }
}
