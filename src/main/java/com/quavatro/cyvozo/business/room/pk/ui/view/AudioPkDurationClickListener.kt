/*
 * Opens the PK duration dialog from a click and reports the click. The work runs in a
 * main-dispatcher coroutine on the view's lifecycle scope, but only after the fast-click check
 * passes.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker
import com.quavatro.cyvozo.business.room.pk.ui.AudioPkDurationDialog
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 点击事件：弹出PK时长弹窗并上报点击
 */
class AudioPkDurationClickListener(private val pkView: AudioRoomPkNewView) : View.OnClickListener {
    override fun onClick(v: View) {
        // A rejected click opens no dialog and sends no tracking event.
        if (ClickUtils.isFastClick(v)) return
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            // A missing rank model, info or base info passes a null pk id. The returned dialog is
            // kept on pkView so the view holds it.
            pkView.durationDialog = AudioPkDurationDialog.show(pkView.context, pkView.rankModel?.info?.pk_base_info?.pk_id)
            RoomPkTracker.trackPkOverTimeClick(ClubManager.getInstance().roomId, ClubManager.getInstance().showId)
        }
    }
}
