/*
 * Handles a tap on a PK rival's entry: unless the tap counts as a fast click, it clears the stored
 * rank model, enters the room named by the bean's liveid with a PK source tag, and then logs the
 * click.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker
import com.quavatro.cyvozo.business.room.pk.RoomPkManager
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PkLiveRouteClickListener(
    private val bean: RoomPkRankModel.InfoBean.AInfoBean,
    private val pkView: AudioRoomPkNewView,
    private val model: RoomPkRankModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The check happens before anything is launched, so a rejected tap changes no state.
        if (ClickUtils.isFastClick(v)) return
        // All three steps run in order inside one coroutine on the main thread, tied to the view's
        // lifecycle scope.
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            RoomPkManager.getInstance().clearRankModel()
            DMGT.enterRoomById(pkView.context, bean.liveid, FromRegistry.roomPking)
            RoomPkTracker.trackPkLuserClick("other")
        }
    }
}
