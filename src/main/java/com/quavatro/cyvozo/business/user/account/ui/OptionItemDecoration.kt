/*
 * Gives each row of a RecyclerView a bottom offset only, converting dp to pixels and picking one
 * of three sizes from the row's adapter position.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class OptionItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // A null position, when there is no layout manager, falls through to the small default
        // gap.
        val pos = parent.layoutManager?.getPosition(view)
        val adapter = parent.adapter ?: return
        val lastIndex = adapter.itemCount - 1
        // Large gap below the last item, a wider divider after every fifth item
        when {
            // Checked first, so a last item that is also in a fifth slot, e.g. index 9 of 10
            // items, gets 50dp rather than 4dp.
            pos == lastIndex -> {
                outRect.bottom = ScreenUtils.dpToPx(50)
            }
            pos != null && pos != 0 && (pos + 1) % 5 == 0 -> {
                outRect.bottom = ScreenUtils.dpToPx(4)
            }
            else -> {
                outRect.bottom = ScreenUtils.dpToPx(1) / 2
            }
        }
    }
}
