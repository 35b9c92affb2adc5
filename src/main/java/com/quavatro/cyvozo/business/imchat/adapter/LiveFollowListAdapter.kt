/*
 * Shows at most a set number of followed users. When the list is at least that long, the last
 * visible slot becomes a "more" tile carrying the number of follows left out. The caller sets the
 * limit and the total count before the list is shown. The adapter derives the view type from the
 * position, and the holder reads that type to choose its layout.
 */
package com.quavatro.cyvozo.business.imchat.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity

class LiveFollowListAdapter(context: Context) : BaseRecyclerAdapter<UserRelationshipEntity.User>(context) {

    private var totalCount = 0
    /**
     * Both values start at 0, so the list shows nothing until setLimit is called.
     */
    private var limit = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindHolder(holder as BaseRecycleViewHolder<UserRelationshipEntity.User>, i)
    }

    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun setTotalCount(totalCount: Int) {
        this.totalCount = totalCount
    }

    override fun getItemCount(): Int {
        // With a limit of 5 and 12 items, 5 rows are shown; with 3 items, all 3 are shown.
        return if (super.getItemCount() > limit) limit else super.getItemCount()
    }

    fun bindHolder(holder: BaseRecycleViewHolder<UserRelationshipEntity.User>, i: Int) {
        // This skips positions outside the capped count.
        if (i in 0 until itemCount) {
            val item = items[i]
            // The last visible item shows how many follows are not listed
            if (i == limit - 1) {
                // This overwrites the stored item's nick in place. For a total of 12 and a limit
                // of 5, it becomes "8", which counts the tile itself plus the 7 follows not shown.
                // Rebinding gives the same value.
                item.user.nick = (totalCount - limit + 1).toString()
            }

            holder.bindData(item, i)
        }
    }

    override fun createItemHolder(group: ViewGroup, i: Int): BaseRecycleViewHolder<UserRelationshipEntity.User> {
        val view = inflater.inflate(R.layout.live_follow_item, group, false)
        return LiveFollowHolder(view)
    }

    override fun getItemViewType(i: Int): Int {
        // This matches the position used for the count in bindHolder. With fewer items than the
        // limit, that position is never reached, so no "more" tile appears.
        return if (i == limit - 1) TYPE_MORE else 0
    }

    companion object {
        const val TYPE_MORE = 1
    }
}
