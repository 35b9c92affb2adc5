/*
 * Builds analytics track records for union screens and hands each one to the shared Trackers
 * instance. Each helper creates a fresh record, sets its one field from the argument and sends it
 * at once, so no setup is needed and no record is reused.
 */
package com.quavatro.cyvozo.business.room.union

import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillMsgClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUnionLiveShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUnionUserShow
import com.quavatro.cyvozo.tracker.Trackers

class UnionTrackHelper {
    
    companion object {
        fun sendUserShow(unionId: String) {
            val trackData = TrackUnionUserShow()
            trackData.union_id = unionId
            Trackers.getInstance().sendTrackData(trackData)
        }
        
        fun sendLiveShow(unionId: String) {
            val trackData = TrackUnionLiveShow()
            trackData.union_id = unionId
            Trackers.getInstance().sendTrackData(trackData)
        }
        
        fun sendSkillMsgClick(from: String) {
            val trackData = TrackSkillMsgClick()
            trackData.from = from
            Trackers.getInstance().sendTrackData(trackData)
        }
    }
}
