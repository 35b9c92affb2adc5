/*
 * Builds generated tracking events for the discover page and hands each one to the shared tracker.
 * Each method fills a single field and sends at once, with no batching or deduplication here.
 */
package com.quavatro.cyvozo.business.main.discover

import com.quavatro.cyvozo.mechanism.track.codegen.TrackFindPageTabVisit
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSquareUserClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSquareUserShow
import com.quavatro.cyvozo.tracker.Trackers

object DiscoverTracker {
    fun trackTabVisit(page: String) {
        Trackers.getInstance().sendTrackData(
            TrackFindPageTabVisit().apply {
                tab_key = page
            }
        )
    }

    /**
     * The list is attached as given, so an empty list still sends an event.
     */
    fun trackUserShow(infos: List<TrackSquareUserShow.Info>) {
        Trackers.getInstance().sendTrackData(
            TrackSquareUserShow().also {
                it.infos = infos
            }
        )
    }

    fun trackUserClick(uid: String) {
        Trackers.getInstance().sendTrackData(
            TrackSquareUserClick().also {
                it.obj_uid = uid
            }
        )
    }
}
