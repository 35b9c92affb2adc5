/*
 * Suspending pass-throughs to LiveInfoApi that build the service via ApiServiceCreator on each
 * call. Unlike the Observable-based repos, they return the body with no HttpTransformer step.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiServiceCreator

object LiveInfoRepo {

    suspend fun fetchAnnouncement(
        id: String?,
        liveType: String?,
        subLiveType: String?,
        creatorUid: Int
    ): RoomAnnouncementModel = ApiServiceCreator.create(LiveInfoApi::class.java)
        .fetchAnnouncement(id, liveType, subLiveType, creatorUid)

    /**
     * Exceptions from the request reach the caller unchanged.
     */
    suspend fun updateLiveInfo(param: UpdateLiveInfoParam): ApiBaseResult {
        return ApiServiceCreator.create(LiveInfoApi::class.java).updateLiveInfo(param)
    }
}
