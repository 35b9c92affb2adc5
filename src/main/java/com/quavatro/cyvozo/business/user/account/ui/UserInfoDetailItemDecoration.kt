/*
 * Sets each RecyclerView row's bottom gap by its adapter position: the last row gets 50 dp, every
 * fifth row 4 dp, and all other rows half of 1 dp in pixels.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class UserInfoDetailItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        val viewPosition = layoutManager?.getPosition(view)
        val adapter = parent.adapter
        // With no adapter, no branch runs and the offsets stay as the superclass set them.
        if (adapter != null) {
            val size = adapter.itemCount
            val totalCount = size - 1
            when {
                // The last-row check comes first, so it wins over the others: with 10 items,
                // position 9 gets 50 dp rather than 4 dp. With one item, position 0 is also the
                // last row and gets 50 dp.
                viewPosition == totalCount -> {
                    //最后一项
                    outRect.bottom = ScreenUtils.dpToPx(50)
                }
                // The integer division rounds down. If 1 dp is 3 px, the gap is 1 px; if 1 dp is 1
                // px, the gap is 0.
                viewPosition == 0 -> {
                    //第一项
                    outRect.bottom = ScreenUtils.dpToPx(1) / 2
                }
                (viewPosition != null) && ((viewPosition + 1) % 5 == 0) -> {
                    //每5项加大间距
                    outRect.bottom = ScreenUtils.dpToPx(4)
                }
                else -> {
                    //其他
                    outRect.bottom = ScreenUtils.dpToPx(1) / 2
                }
            }
        }
    }
}
