/*
 * Process-wide FIFO of TrackHostsNetMoni entries; getTracks returns the deque itself, so callers
 * consume it directly.
 */
package com.quavatro.cyvozo

import com.quavatro.cyvozo.mechanism.track.codegen.TrackHostsNetMoni

import java.util.ArrayDeque

object TrackHostQueue {
    private val tracks: ArrayDeque<TrackHostsNetMoni> = ArrayDeque<TrackHostsNetMoni>()

    fun getTracks(): ArrayDeque<TrackHostsNetMoni> {
        return tracks
    }

    fun enqueue(track: TrackHostsNetMoni) {
        this.tracks.offer(track)
    }
}
