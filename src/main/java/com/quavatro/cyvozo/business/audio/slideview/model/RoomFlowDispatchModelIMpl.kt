/*
 * Loads the room list for the flow panel by asking LiveSlipNetManager for slip data of the given
 * room. The flag is always set to true.
 */
package com.quavatro.cyvozo.business.audio.slideview.model

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.manager.LiveSlipNetManager
import com.quavatro.cyvozo.business.room.model.RoomSlipModel
import rx.Observable

object RoomFlowDispatchModelIMpl : ProguardKeep {
    fun reqRoomFlowData(liveId: String): Observable<RoomSlipModel> {
        return LiveSlipNetManager.loadSlipWithFlag(liveId, true)
    }
}
