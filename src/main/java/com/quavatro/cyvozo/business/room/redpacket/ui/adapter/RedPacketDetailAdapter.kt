/*
 * Shows RedPacketUserModel rows using item_redpacket_detail and RedPacketDetailHolder.
 * onBindViewHolder casts the holder and hands off to bindItem. bindItem reads the element from the
 * base adapter's items and passes it, with its index, to the holder's bindData.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketUserModel
import com.quavatro.cyvozo.business.room.redpacket.ui.adapter.holder.RedPacketDetailHolder

class RedPacketDetailAdapter(context: Context) : BaseRecyclerAdapter<RedPacketUserModel>(context) {
    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<*> {
        val itemView = inflater.inflate(R.layout.item_redpacket_detail, parent, false)
        return RedPacketDetailHolder(itemView)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindItem(holder: BaseRecycleViewHolder<RedPacketUserModel>, index: Int) {
        val item = items
        // Positions outside 0 until getItemCount() bind nothing; with two items, index 2 leaves
        // the row showing what it had before.
        if (index in 0 until getItemCount()) {
            (holder as BaseRecycleViewHolder<Any?>).bindData(item[index], index)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseRecycleViewHolder<RedPacketUserModel>, position)
    }
}
