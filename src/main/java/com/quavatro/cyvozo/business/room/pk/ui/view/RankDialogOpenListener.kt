/*
 * Opens the PK rank dialog with the held model when the view is tapped, unless the tap counts as a
 * fast click.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RankDialogOpenListener(
    private val view: AudioRoomPkNewView,
    private val model: RoomPkRankModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        // The dialog is shown from a main-thread coroutine in the view's lifecycle scope.
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            AudioRoomPkRankDialog.show(view.context, model)
        }
    }
}
