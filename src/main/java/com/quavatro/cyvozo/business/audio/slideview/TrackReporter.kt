/*
 * Sends tracking events through the shared Trackers instance. There is one plain visit event, one
 * event that carries a list of live-room visit entries, and one click event that holds a room's
 * live id, owner uid and show id. Each call builds a new event object and sends it at once, and no
 * state is kept between calls.
 */
package com.quavatro.cyvozo.business.audio.slideview

import com.quavatro.cyvozo.mechanism.track.codegen.TrackSideLiveClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSideLiveVisit
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSideVisit
import com.quavatro.cyvozo.tracker.Trackers

class TrackReporter {
    companion object {
        fun trackVisit() {
            Trackers.getInstance().sendTrackData(TrackSideVisit())
        }

        fun trackLiveVisit(list: List<TrackSideLiveVisit.Info>) {
            val trackSideLiveVisit = TrackSideLiveVisit()
            trackSideLiveVisit.infos = list
            Trackers.getInstance().sendTrackData(trackSideLiveVisit)
        }

        fun trackLiveClick(liveId: String, liveUid: String, showId: String) {
            val trackSideLiveClick = TrackSideLiveClick()
            trackSideLiveClick.also {
                it.live_id = liveId
                it.live_uid = liveUid
                it.show_id = showId
            }

            Trackers.getInstance().sendTrackData(trackSideLiveClick)
        }
    }
}
