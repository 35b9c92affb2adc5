/*
 * Suspending one-line pass-throughs to RoomLabelApi that create the service via ApiServiceCreator
 * on each call and return its result types as they are.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiServiceCreator

object RoomLabelRepo {

    suspend fun fetchNowLabel(liveId: String) = ApiServiceCreator.create(RoomLabelApi::class.java).fetchNowLabel(liveId)

    suspend fun fetchAllLabels(liveId: String) = ApiServiceCreator.create(RoomLabelApi::class.java).fetchAllLabels(liveId)

    /**
     * Packs the two arguments into UpdateRoomLabelParam, so id becomes sign_id.
     */
    suspend fun updateLabel(liveId: String, id: Int) = ApiServiceCreator.create(RoomLabelApi::class.java).updateLabel(UpdateRoomLabelParam(liveId, id))
}
