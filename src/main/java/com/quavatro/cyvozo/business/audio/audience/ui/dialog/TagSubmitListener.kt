/*
 * Receives the chosen tag when a room that already had a tag submits a change.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import com.quavatro.cyvozo.common.plugin.model.RoomTag

interface TagSubmitListener{

    fun onTagSubmitted(tag: RoomTag?)

}
