/*
 * Shows a list of join requests in a RecyclerView, each row bound by GroupAideHolder with the
 * current cancel and agree callbacks. submitData diffs the old list against the new one, swaps in
 * the new list, then notifies only the rows that changed. Each holder captures the listeners when
 * it is bound, so listeners set later reach a row only after it is bound again.
 */
package com.quavatro.cyvozo.business.groupchat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideBean

class GroupAideAdapter(data: List<GroupAideBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by submitData, never edited in place. A caller that edits this same list
     * and submits it again would have the diff compare a list with itself and report no change.
     */
    private var data = data

    private var agreeListener: ((GroupAideBean) -> Unit)? = null

    private var cancelListener: ((GroupAideBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    private fun createHolder(parent: ViewGroup, viewType: Int) = GroupAideHolder.ViewHolderFactory.create(parent)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        intoBindHolder(holder as GroupAideHolder, position)
    }

    private fun intoBindHolder(holder: GroupAideHolder, position: Int) {
        holder.bind(
            data[position],
            cancelListener,
            agreeListener,
        )
    }

    fun submitData(update: List<GroupAideBean>) {
        // The diff must be computed before data is reassigned, because the callback reads the old
        // list. Dispatching after the swap keeps the notified positions consistent with what
        // getItemCount and bind now read.
        val result = DiffUtil.calculateDiff(GroupAideBeanDiffCallback(data, update))
        data = update
        result.dispatchUpdatesTo(this)
    }

    fun setActionListeners(
        cancel: ((GroupAideBean) -> Unit)?,
        agree: ((GroupAideBean) -> Unit)?,
    ) {
        cancelListener = cancel
        agreeListener = agree
    }
}
