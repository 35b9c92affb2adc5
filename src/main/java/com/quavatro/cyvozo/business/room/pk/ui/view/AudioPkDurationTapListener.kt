/*
 * Follows the same flow as the duration click listener. After the fast-click check, a
 * main-dispatcher coroutine shows the PK duration dialog, stores it in pkView.durationDialog and
 * tracks the click with the current room and show ids.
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

class AudioPkDurationTapListener(private val pkView: AudioRoomPkNewView) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            // A null at any step of the rank model chain yields a null pk id.
            pkView.durationDialog = AudioPkDurationDialog.show(pkView.context, pkView.rankModel?.info?.pk_base_info?.pk_id)
            RoomPkTracker.trackPkOverTimeClick(ClubManager.getInstance().roomId, ClubManager.getInstance().showId)
        }
    }
}
