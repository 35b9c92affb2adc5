/*
 * Gives each album grid item a 10dp top gap and an 8.5dp right gap, except every fourth item,
 * which has no right gap. getItemOffsets asks isLastInRow, which assumes four columns and only
 * applies when the list uses a GridLayoutManager.
 */
package com.quavatro.cyvozo.user.skill.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.ContextUtils

/**
 * @Description: 相册列表的间距
 * @ClassName: AlbumItemDecoration
 */
class AlbumItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (isLastInRow(parent, position)) {
            // 最后一列
            outRect.set(
                0,
                DensityUtil.dp2px(ContextUtils.getContext(), 10),
                0,
                0
            )
        } else {
            outRect.set(
                0,
                DensityUtil.dp2px(ContextUtils.getContext(), 10),
                DensityUtil.dp2px(ContextUtils.getContext(), 8.5f),
                0
            )
        }
    }

    private fun isLastInRow(view: RecyclerView, position: Int): Boolean {
        val layoutManager = view.layoutManager as? GridLayoutManager
        if (layoutManager != null) {
            // 每行固定4列
            return (position + 1) % 4 == 0
        }
        // With any other layout manager, every item gets the right gap.
        return false
    }


}
