/*
 * Routes RecyclerView's attach, detach and recycle callbacks to typed hooks. Each hook casts the
 * holder to VH and then starts, pauses or stops that holder's animation.
 */
package com.galleza.honor.adapter

import androidx.recyclerview.widget.RecyclerView

import com.galleza.honor.adapter.holder.HonorCardBaseHolder

abstract class HonorCardBaseAdapter<VH : HonorCardBaseHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        onHolderAttached(holder as VH)
    }

    /**
     * An override that skips this super call also skips startAnimation, and the detach and recycle
     * hooks below behave the same way.
     */
    open fun onHolderAttached(holder: VH) {
        super.onViewAttachedToWindow(holder)
        holder.startAnimation()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        onHolderDetached(holder as VH)
    }

    open fun onHolderDetached(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        holder.pauseAnimation()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        onHolderRecycled(holder as VH)
    }

    open fun onHolderRecycled(holder: VH) {
        super.onViewRecycled(holder)
        holder.stopAnimation()
    }
}
