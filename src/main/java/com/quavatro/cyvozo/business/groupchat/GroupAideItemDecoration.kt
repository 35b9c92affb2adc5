/*
 * Spaces list items by 15dp on the left, top and right, with no bottom gap, so consecutive items
 * are separated only by the next item's top offset.
 */
package com.quavatro.cyvozo.business.groupchat

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class GroupAideItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val px = ScreenUtils.dpToPx(15)
        outRect.set(px, px, px, 0)
    }
}
