/*
 * Callbacks that a presenter uses to show the room list, an error message or an empty state.
 */
package com.quavatro.cyvozo.business.audio.slideview.presenter.view

import com.quavatro.cyvozo.common.plugin.model.LiveModel
import java.util.ArrayList

interface RoomFlowView {
    fun showRooms(list: ArrayList<LiveModel>)

    fun showError(msg: String)

    fun showEmpty()
}
