/*
 * Lists group members and picks the plain holder or the admin holder from each member's
 * permission. One shared click callback is handed to every row when it is bound.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

class GroupAtMemberPageAdapter(data: List<MemberInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = data
    private var itemClickListener: ((MemberInfo) -> Unit)? = null

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, i)
    }

    /**
     * Swaps in the whole list and rebinds every row without diffing, so all visible rows are
     * redrawn.
     */
    fun updateData(update: List<MemberInfo>) {
        items = update
        notifyDataSetChanged()
    }

    /**
     * The callback is only stored here. Rows that are already bound keep the callback they got
     * until they are bound again.
     */
    fun setItemClickListener(listener: ((MemberInfo) -> Unit)?) {
        this.itemClickListener = listener
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItem(holder as GroupAtMemberPageHolder, i)
    }

    // Ordinary members (permission 1) share view type 0 with the normal layout
    override fun getItemViewType(i: Int) = if (items[i].permission == 1) 0 else items[i].permission

    fun bindItem(holder: GroupAtMemberPageHolder, i: Int) {
        holder.bindMember(items[i], itemClickListener)
    }

    /**
     * View type 0 (permission 0 or 1) gets the normal layout. Any other type, such as 2 or 3, gets
     * the admin layout.
     */
    fun createItemViewHolder(parent: ViewGroup, i: Int): GroupAtMemberPageHolder {
        return if (i == 0) {
            GroupAtMemberPageHolder.createHolder(parent)
        } else GroupAtAdminMemberHolder.createHolder(parent)
    }

}
