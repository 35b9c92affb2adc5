/*
 * Feeds paged group members into a RecyclerView and picks one of two row holders per item.
 * getItemViewType turns each member's permission into a view type. createItemHolder maps type 0 to
 * GroupMemberPageHolder and every other type to GroupAdminMemberHolder. onBindViewHolder then
 * passes the item at that position to the holder's bind. The diff callback lets PagingDataAdapter
 * work out which rows moved or changed when new data is submitted.
 */
package com.quavatro.cyvozo.business.groupchat.detail.paging

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

class GroupMemberPageAdapter: PagingDataAdapter<MemberInfo, RecyclerView.ViewHolder>(
    diffCallback = object : DiffUtil.ItemCallback<MemberInfo>() {

        /**
         * Rows are the same member when their ids match, so a renamed member keeps its row.
         */
        fun isSameItem(oldItem: MemberInfo, newItem: MemberInfo): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * This compares every field the holders display, plus permission. For example, a member
         * whose permission goes from 2 to 3 under the same id is the same item with different
         * content, so the row is rebound.
         */
        fun isSameContent(oldItem: MemberInfo, newItem: MemberInfo): Boolean {
            return oldItem.id == newItem.id && oldItem.nick == newItem.nick
                    && oldItem.permission == newItem.permission
                    && oldItem.portrait == newItem.portrait
                    && oldItem.gender == newItem.gender && oldItem.online == newItem.online
        }

        override fun areItemsTheSame(oldItem: MemberInfo, newItem: MemberInfo): Boolean {
            return isSameItem(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: MemberInfo, newItem: MemberInfo): Boolean {
            return isSameContent(oldItem, newItem)
        }
    }
) {
    // Permission 1 and missing items use the normal layout (type 0)
    override fun getItemViewType(position: Int): Int {
        // Example: permission 3 gives type 3 and permission 2 gives type 2, and both use the admin
        // layout.
        return getItem(position)?.let {
            if (it.permission != 1) {
                it.permission
            } else 0
        } ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder only returns GroupMemberPageHolder or its
        // subclass.
        bindItem(holder as GroupMemberPageHolder, position)
    }

    fun bindItem(holder: GroupMemberPageHolder, position: Int) {
        // getItem also reports the accessed position to Paging, which can trigger loading further
        // pages.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): GroupMemberPageHolder {
        // Only type 0 uses the normal layout. Any other value, not just 2 and 3, falls through to
        // the admin holder.
        if (viewType == 0) {
            return GroupMemberPageHolder.create(parent)
        }
        return GroupAdminMemberHolder.create(parent)
    }
}
