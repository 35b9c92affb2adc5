/*
 * Shows the full group member list, choosing a normal or admin row from each member's permission
 * and passing the stored click and long-click callbacks to each row on bind. updateItems replaces
 * the list wholesale, while updateItemsWithDiff uses GroupMemberDiffCallback so only changed
 * positions are notified. Listeners set later reach a row only when it is bound again.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

/**
 * @ClassName GroupMemberPageAdapter
 * @Description 群成员列表
 */
// 需要区分成员和管理员
class GroupMemberPageAdapter(data: List<MemberInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var clickListener: ((MemberInfo) -> Unit)? = null
    private var longClickListener: ((MemberInfo) -> Unit)? = null
    private var items: List<MemberInfo> = data

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as GroupMemberPageHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun updateItems(update: List<MemberInfo>) {
        items = update
        notifyDataSetChanged()
    }

    fun updateItemsWithDiff(update: List<MemberInfo>) {
        val diffCallback = GroupMemberDiffCallback(items, update)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // items must change after calculateDiff has read the old list and before
        // dispatchUpdatesTo, whose notifications make RecyclerView rebind from the new list.
        items = update
        diffResult.dispatchUpdatesTo(this)
    }

    fun setClickListener(listener: ((MemberInfo) -> Unit)?) {
        clickListener = listener
    }

    fun setLongClickListener(listener: ((MemberInfo) -> Unit)?) {
        longClickListener = listener
    }

    fun bindItem(holder: GroupMemberPageHolder, position: Int) {
        holder.bind(items[position], clickListener, longClickListener)
    }

    override fun getItemViewType(position: Int): Int {
        // 权限为 1 时使用类型 0
        return if (items[position].permission == 1) {
            // Permission 0 also yields type 0, so 0 and 1 both give the plain row; any other
            // value, say 2, is returned as is and gets the admin holder.
            0
        } else {
            items[position].permission
        }
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): GroupMemberPageHolder {
        return if (viewType == 0) {
            GroupMemberPageHolder.create(parent)
        } else {
            GroupAdminMemberHolder.create(parent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
