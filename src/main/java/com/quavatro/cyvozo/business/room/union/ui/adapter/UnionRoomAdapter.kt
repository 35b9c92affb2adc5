/*
 * RecyclerView adapter that shows room entries with one row layout: every view type inflates
 * item_union_room into a UnionRoomHolder, and onBindViewHolder hands off to bindItem.
 */
package com.quavatro.cyvozo.business.room.union.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData
import com.quavatro.cyvozo.business.room.union.ui.adapter.holder.UnionRoomHolder

class UnionRoomAdapter(context: Context?): BaseRecyclerAdapter<UnionRoomListData.InfoBean>(context) {

    override fun createItemHolder(group: ViewGroup?, viewType: Int): BaseRecycleViewHolder<*> {
        val holderView = inflater.inflate(R.layout.item_union_room, group, false)
        return UnionRoomHolder(holderView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast is unchecked and depends on createItemHolder returning only UnionRoomHolder
        // instances.
        bindItem(holder as BaseRecycleViewHolder<UnionRoomListData.InfoBean>, position)

    }

    fun bindItem(holder: BaseRecycleViewHolder<UnionRoomListData.InfoBean>, position: Int) {
        val items = this.items
        // A position outside 0 to itemCount minus one is skipped, leaving the holder's previous
        // content on screen.
        if (position >= 0 && position < itemCount) {
            holder.bind(items[position], position)
        }
    }
}
