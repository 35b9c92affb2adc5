/*
 * Shows group info operation rows, with each model's type selecting the holder. Type 1 gets
 * GroupInfoOperationSwitchHolder and every other type gets GroupInfoOperationalHolder, and both
 * are bound with the same GroupItemModel.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.detail.model.GroupItemModel

class GroupInfoOperationAdapter(data: List<GroupItemModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = data

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, i)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItem(holder as GroupInfoOperationBaseHolder, i)
    }

    /**
     * The model's type doubles as the view type, so RecyclerView only recycles holders between
     * rows of equal type.
     */
    override fun getItemViewType(i: Int) = items[i].type

    /**
     * Dispatches on the holder's runtime class; a holder that matches neither branch is left
     * unbound.
     */
    fun bindItem(holder: GroupInfoOperationBaseHolder, i: Int) {
        when (holder) {
            is GroupInfoOperationSwitchHolder -> {
                holder.bindModel(items[i])
            }
            is GroupInfoOperationalHolder -> {
                holder.bindModel(items[i])

            }
        }
    }

    fun createItemViewHolder(parent: ViewGroup, i: Int): GroupInfoOperationBaseHolder {
        if (i == 1) return GroupInfoOperationSwitchHolder.create(parent)
        return GroupInfoOperationalHolder.create(parent)
    }

    /**
     * Replaces the list and redraws every row.
     */
    fun updateData(newItems: List<GroupItemModel>) {
        items = newItems
        notifyDataSetChanged()
    }

}
