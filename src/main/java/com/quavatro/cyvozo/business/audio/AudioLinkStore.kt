/*
 * Holds two observable values shared across the app: a list of audio link entries and a boolean
 * link status.
 */
package com.quavatro.cyvozo.business.audio

import androidx.lifecycle.MutableLiveData

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo

object AudioLinkStore {
    val audioLinks: MutableLiveData<List<AudioLinkInfo>> = MutableLiveData()

    val linkStatus: MutableLiveData<Boolean> = MutableLiveData()
}
