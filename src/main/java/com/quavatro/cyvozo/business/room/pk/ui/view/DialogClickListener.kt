/*
 * Shows the PK rank dialog with whatever rank model the view holds when the coroutine runs, and
 * skips clicks flagged as fast.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 点击事件：以当前排行数据弹出PK排行弹窗
 */
class DialogClickListener(private val pkView: AudioRoomPkNewView) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
            // rankModel is read inside the coroutine, not at click time, and it may be null.
            AudioRoomPkRankDialog.show(pkView.context, model = pkView.rankModel)
        }
    }
}
