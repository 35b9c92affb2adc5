/*
 * Feeds a list of invite models to FriendAdapterHolder rows and turns a row tap into a
 * toggleSelection call on the activity's GroupInviteViewModel. The adapter holds the list by
 * reference and replaces it only as a whole, through setItems.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.detail.GroupInviteActivity
import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupInviteViewModel

class FriendListAdapter(
    private val activity: GroupInviteActivity,
    private var items: List<InviteModel>
) : RecyclerView.Adapter<FriendAdapterHolder>() {

    private fun getViewModel(): GroupInviteViewModel {
        // A ViewModelProvider scoped to the activity returns the same view model instance on each
        // call, so looking it up on every tap creates no new state.
        return ViewModelProvider(activity).get(GroupInviteViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendAdapterHolder {
        return FriendAdapterHolder.create(parent)
    }

    override fun onBindViewHolder(holder: FriendAdapterHolder, position: Int) {
        holder.bind(items[position]) {
            getViewModel().toggleSelection(it)
        }
    }

    fun setItems(items: List<InviteModel>) {
        this.items = items
        // The whole list is replaced with no per-item diff, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
