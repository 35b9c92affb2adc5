/*
 * Shows the PK rank dialog for the rank model passed in at construction. It runs after the
 * fast-click check, in a main-dispatcher coroutine.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 点击事件：弹出PK排行弹窗
 */
class PkRankClickListener(private val pkView: AudioRoomPkNewView, private val model: RoomPkRankModel) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            // Uses the captured model, so a later reassignment of pkView.rankModel does not change
            // which model this listener shows.
            AudioRoomPkRankDialog.show(pkView.context, model = model)
        }
    }
}
