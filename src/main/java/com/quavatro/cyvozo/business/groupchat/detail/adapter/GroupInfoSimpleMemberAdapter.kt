/*
 * Lists group members in the group info screen from GroupSimpleMemberItemModel entries, whose
 * itemType chooses the row: 1 gives a SimpleMemberHolder, and any other value gives a
 * SimpleMemberAddHolder. onCreateViewHolder and onBindViewHolder hand off to createItemHolder and
 * bindItem. updateItems swaps the whole list at once.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.detail.model.GroupSimpleMemberItemModel

/**
 * @ClassName GroupInfoSimpleMemberAdapter
 * @Description 群聊信息的成员列表
 */
class GroupInfoSimpleMemberAdapter(data: List<GroupSimpleMemberItemModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<GroupSimpleMemberItemModel> = data

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder only returns SimpleMemberHolder or
        // SimpleMemberAddHolder, both SimpleMemberBaseHolder types.
        bindItem(holder as SimpleMemberBaseHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun updateItems(list: List<GroupSimpleMemberItemModel>) {
        items = list
        // No diff is computed, so every visible row is rebound, even unchanged ones.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The model's itemType picks the holder. createItemHolder treats 1 as a member and
        // anything else as the add button.
        return items[position].itemType
    }

    // 类型 1 为成员，其余为添加按钮
    fun createItemHolder(parent: ViewGroup, viewType: Int): SimpleMemberBaseHolder {
        return if (viewType == 1) {
            SimpleMemberHolder.create(parent)
        } else {
            SimpleMemberAddHolder.create(parent)
        }
    }

    fun bindItem(holder: SimpleMemberBaseHolder, position: Int) {
        when (holder) {
            is SimpleMemberHolder -> {
                // Member rows also receive their position, while the add row gets only its model.
                holder.bind(items[position], position)
            }
            is SimpleMemberAddHolder -> {
                holder.bind(items[position])
            }
            else -> {
                return
            }
        }
    }
}
