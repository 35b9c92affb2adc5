/*
 * Starts a MediaPlayer as soon as it reports prepared. Because this is an object, one instance is
 * shared.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.media.MediaPlayer

internal object MediaPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
