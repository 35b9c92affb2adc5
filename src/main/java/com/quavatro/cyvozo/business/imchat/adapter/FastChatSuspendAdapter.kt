/*
 * Shows quick-reply strings as tappable rows and hands the tapped string to listener. Callers fill
 * items and notify the adapter themselves; viewType is ignored, so all rows share one layout.
 */
package com.quavatro.cyvozo.business.imchat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R

class FastChatSuspendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<String>()

    /**
     * Called with the tapped row's text; while null, taps do nothing.
     */
    var listener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): FastChatSuspendHolder {
        return FastChatSuspendHolder.create(parent)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as FastChatSuspendHolder, position)
    }

    fun bindHolder(holder: FastChatSuspendHolder, position: Int) {
        // Only the upper bound is checked; empty strings get no click listener and no text.
        if (position >= itemCount) {
            return
        }
        val item = items[position]
        if (item.isEmpty()) {
            return
        }
        // Captures the string itself, so a tap reports the text bound here rather than a position.
        holder.itemView.setOnClickListener { listener?.invoke(item) }
        holder.bind(item)
    }

    class FastChatSuspendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Empty text leaves the view unchanged.
         */
        fun bind(item: String) {
            if (item.isNotEmpty()) {
                itemView.findViewById<XUITextView>(R.id.fastText).text = item
            }
        }

        companion object {
            fun create(parent: ViewGroup): FastChatSuspendHolder {
                return FastChatSuspendHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_fast_chat_suspend, parent, false)
                )
            }
        }
    }

}
