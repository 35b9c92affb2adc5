/*
 * Inflates item_other_redpacket_room rows into OtherRedPacketRoomHolder views and ties each
 * holder's shake animation to the RecyclerView lifecycle. Each RecyclerView callback casts the
 * holder and forwards it to a public helper. That helper runs the base-class handling first and
 * then acts on the animation: recycling and detaching stop it, and attaching resumes it.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.OtherRedPacketRoomModel
import com.quavatro.cyvozo.business.room.redpacket.ui.adapter.holder.OtherRedPacketRoomHolder

class OtherRedPacketRoomAdapter(context: Context) : BaseRecyclerAdapter<OtherRedPacketRoomModel>(context) {
    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<*> {
        val itemView = inflater.inflate(R.layout.item_other_redpacket_room, parent, false)
        return OtherRedPacketRoomHolder(itemView)
    }

    /**
     * Casting to BaseRecycleViewHolder<Any?> lets the holder's bindData take the element read from
     * the base adapter's items list.
     */
    @Suppress("UNCHECKED_CAST")
    fun bindItem(holder: BaseRecycleViewHolder<OtherRedPacketRoomModel>, index: Int) {
        val item = items
        // With three items, indexes 0 to 2 bind, while 3 or -1 are ignored and the holder keeps
        // its previous content.
        if (index in 0 until getItemCount()) {
            (holder as BaseRecycleViewHolder<Any?>).bindData(item[index], index)
        }
    }

    /**
     * Cancels the shake after the base handling, so a holder sitting in the recycled pool has no
     * animator running.
     */
    fun recycleHolder(holder: BaseRecycleViewHolder<OtherRedPacketRoomModel>) {
        super.onViewRecycled(holder)
        if (holder is OtherRedPacketRoomHolder) {
            holder.stopAnimation()
        }
    }

    /**
     * Resumes a shake that was cancelled on detach; a holder that never bound a non-null model has
     * no animator and stays still.
     */
    fun attachHolder(holder: BaseRecycleViewHolder<OtherRedPacketRoomModel>) {
        super.onViewAttachedToWindow(holder)
        if (holder is OtherRedPacketRoomHolder) {
            holder.resumeAnimation()
        }
    }

    fun detachHolder(holder: BaseRecycleViewHolder<OtherRedPacketRoomModel>) {
        super.onViewDetachedFromWindow(holder)
        if (holder is OtherRedPacketRoomHolder) {
            holder.stopAnimation()
        }
    }

    /**
     * Bind, recycle, attach and detach callbacks all route through the helpers above, so the
     * animation handling sits in one place.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseRecycleViewHolder<OtherRedPacketRoomModel>, position)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        recycleHolder(holder as BaseRecycleViewHolder<OtherRedPacketRoomModel>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        attachHolder(holder as BaseRecycleViewHolder<OtherRedPacketRoomModel>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        detachHolder(holder as BaseRecycleViewHolder<OtherRedPacketRoomModel>)
    }
}
