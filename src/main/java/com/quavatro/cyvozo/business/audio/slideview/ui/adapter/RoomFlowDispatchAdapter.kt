/*
 * Adapts a list of ListItem entries to a RecyclerView. getItemViewType reads each item's own
 * viewType, and createItemHolder maps type 1 to a title holder and any other type to a room
 * holder. onBindViewHolder passes the item at a position to that holder's bindData. Item ids are
 * positions, so an item's id changes when it moves.
 */
package com.quavatro.cyvozo.business.audio.slideview.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem
import com.quavatro.cyvozo.business.audio.slideview.ui.adapter.holder.RoomFlowDispatchHolder
import com.quavatro.cyvozo.business.audio.slideview.ui.adapter.holder.RoomFlowDispatchTitleHolder

class RoomFlowDispatchAdapter(context: Context) : BaseRecyclerAdapter<ListItem>(context) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        this.bindViewHolder(holder as BaseRecycleViewHolder<ListItem>, position)
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<ListItem>? {
        val holder: BaseRecycleViewHolder<ListItem>?
        if (viewType == 1) {
            holder = RoomFlowDispatchTitleHolder.create(this.inflater, parent) as BaseRecycleViewHolder<ListItem>?
        } else {
            holder = RoomFlowDispatchHolder.create(this.inflater, parent) as BaseRecycleViewHolder<ListItem>?
        }
        return holder
    }

    fun bindViewHolder(holder: BaseRecycleViewHolder<ListItem>, position: Int) {
        val items = this.getItems()
        // Nothing is bound when the list is null or empty, when the position is past its end, or
        // when the item is null.
        if (items != null && items.size != 0 && position <= items.size - 1) {
            val item = items[position]
            if (item != null) {
                holder.bindData(item, position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val items = this.getItems()
        return if (items != null && items.size != 0 && position <= items.size - 1) {
            (getItems()[position] as ListItem).viewType
        } else {
            // Out-of-range positions fall back to the base adapter's type. createItemHolder treats
            // that type as a room holder unless it is 1.
            super.getItemViewType(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object
}
