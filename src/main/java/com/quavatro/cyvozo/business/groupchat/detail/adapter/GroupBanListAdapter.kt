/*
 * Adapter for the ban list that holds the current items and one cancel callback. It applies new
 * lists through DiffUtil, so only changed rows are animated and rebound.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanMemberBean

class GroupBanListAdapter(data: List<GroupChatBanMemberBean>, cancelEvent: (id: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = data
    private val cancelListener = cancelEvent

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, i)
    }

    /**
     * The old side of the diff is built from copies of the current items. Items must be replaced
     * before dispatchUpdatesTo so that counts and bindings read the new list. The diff runs on the
     * calling thread.
     */
    fun updateData(newData: List<GroupChatBanMemberBean>) {
        val oldData = mutableListOf<GroupChatBanMemberBean>()
        items.forEach {
            oldData.add(it.copy())
        }
        items = newData
        val result = DiffUtil.calculateDiff(GroupBanItemCallback(oldData, newData))
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItem(holder as GroupBanHolder, i)
    }

    fun bindItem(holder: GroupBanHolder, i: Int) {
        holder.bindData(items[i], cancelListener)
    }

    fun createItemViewHolder(parent: ViewGroup, i: Int): GroupBanHolder {
        return GroupBanHolder.createHolder(parent)
    }

}
