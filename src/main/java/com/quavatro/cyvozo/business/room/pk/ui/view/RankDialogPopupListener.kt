/*
 * Opens the PK rank dialog with the model fixed at construction, once the click passes the
 * fast-click check. The dialog is shown from a main-dispatcher coroutine on the view's lifecycle
 * scope.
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
class RankDialogPopupListener(private val pkView: AudioRoomPkNewView, private val model: RoomPkRankModel) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            // Reassigning pkView.rankModel later does not change which model is shown here.
            AudioRoomPkRankDialog.show(pkView.context, model = model)
        }
    }
}
