/*
 * Feeds a fixed list of live items to a RecyclerView, using VIPRoomHolder for type 1 and
 * EmptyHolder for type 2.
 */
package com.quavatro.cyvozo.business.user.room.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.user.room.data.LiveItem

class VIPRoomAdapter(private val liveList: List<LiveItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 1) VIPRoomHolder.create(parent) else EmptyHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return liveList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val liveItem = liveList[position]
        if(getItemViewType(position) == 1)(holder as VIPRoomHolder).bind(liveItem)
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is always type 1, so an empty first item reaches VIPRoomHolder's own-room
        // placeholder; empty items elsewhere become type 2 and are not bound.
        return if(position == 0 || !isEmptyItem(liveList[position])){
            1
        }else{
            2
        }
    }

    private fun isEmptyItem(item: LiveItem): Boolean = item.liveId.isNullOrEmpty() || item.creator == null
}
