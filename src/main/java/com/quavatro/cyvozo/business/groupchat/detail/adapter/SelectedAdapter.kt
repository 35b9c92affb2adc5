/*
 * Shows the invitees already selected on the invite screen as portraits; tapping one calls
 * toggleSelection on the activity's GroupInviteViewModel with that model. The list starts empty
 * and changes only through updateItems, which diffs with SelectedItemDiffCallback so only changed
 * positions are notified.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.detail.GroupInviteActivity
import com.quavatro.cyvozo.business.groupchat.detail.adapter.diff.SelectedItemDiffCallback
import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupInviteViewModel

class SelectedAdapter(private val activity: GroupInviteActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<InviteModel> = listOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectedHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    private fun getViewModel(): GroupInviteViewModel =
        ViewModelProvider(activity).get(GroupInviteViewModel::class.java)

    fun createItemHolder(parent: ViewGroup, viewType: Int): SelectedHolder {
        return SelectedHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindItem(holder: SelectedHolder, position: Int) {
        // The view model is looked up only when a portrait is tapped, not during bind.
        holder.bind(items[position]) {
            getViewModel().toggleSelection(it)
        }
    }

    fun updateItems(new: List<InviteModel>) {
        // 计算新的列表和旧列表之间的差异
        val diffResult = DiffUtil.calculateDiff(SelectedItemDiffCallback(items, new))

        // 将新列表赋值给旧的列表
        items = new

        // 然后通知适配器
        diffResult.dispatchUpdatesTo(this)
    }
}
