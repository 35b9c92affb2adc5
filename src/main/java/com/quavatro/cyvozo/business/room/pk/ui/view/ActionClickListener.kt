/*
 * Flips the PK panel between expanded and collapsed, keeping the action icon and container
 * selection in step before resizing the view.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavatro.cyvozo.R

/**
 * 点击事件：展开或收起PK面板（action 按钮与 container 的选中态表示展开）
 */
internal class ActionClickListener(private val pkView: AudioRoomPkNewView) : View.OnClickListener {
    override fun onClick(v: View) {
        val container = pkView.findViewById<ConstraintLayout>(R.id.container) ?: return
        // The container's selection holds the panel state, so an unselected container means the
        // panel becomes expanded.
        val expand = !container.isSelected
        pkView.findViewById<ImageView>(R.id.action)?.isSelected = expand
        container.isSelected = expand
        pkView.updateLayoutParams(expand)
    }
}
