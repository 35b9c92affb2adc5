/*
 * Shows a horizontal row of short text lines and reports which one is tapped. The view inflates
 * its layout, then gives its RecyclerView the nested adapter, a horizontal layout manager and an
 * item decoration for spacing. setItems and setOnItemClickListener pass straight through to that
 * adapter, which holds the list and the callback.
 */
package com.quavatro.cyvozo.business.groupchat.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.utils.dpToPx

class GroupQuickLinesView @JvmOverloads constructor(val mContext: Context, val attrs: AttributeSet? = null)
    : FrameLayout(mContext, attrs) {

    private val adapter = GroupQuickLinesAdapter()


    init {
        View.inflate(mContext, R.layout.view_group_quick_lines, this)
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = this@GroupQuickLinesView.adapter
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Every item gets 15dp at its start and only the last gets 15dp at its end.
                    // With 3 items, positions 0 and 1 get (15, 0, 0, 0) and position 2 gets (15,
                    // 0, 15, 0), all in dp.
                    val offsetEnd = if (parent.getChildLayoutPosition(view) == parent.adapter?.itemCount?.minus(1)) {
                        dpToPx(15)
                    } else {
                        0
                    }
                    outRect.set(dpToPx(15), 0, offsetEnd, 0)
                }
            })
        }
    }

    fun setOnItemClickListener(itemClick: ((item: String, position: Int) -> Unit)?) {
        adapter.setItemClickListener(itemClick)
    }

    /**
     * A null list is ignored and the items already shown stay; an empty list clears the row.
     */
    fun setItems(data: List<String>?) {
        data?.let {
            adapter.setItems(it)
        }
    }


    class GroupQuickLinesAdapter : RecyclerView.Adapter<GroupQuickLinesAdapter.GroupQuickLinesHolder>() {
        private val items = mutableListOf<String>()
        private var itemClickListener: ((item: String, position: Int) -> Unit)? = null

        /**
         * Replaces the whole list and redraws every row rather than diffing.
         */
        fun setItems(data: List<String>) {
            items.apply {
                clear()
                addAll(data)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupQuickLinesHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_quick_lines, parent, false)
            return GroupQuickLinesHolder(view)
        }

        fun setItemClickListener(listener: ((item: String, position: Int) -> Unit)?) {
            itemClickListener = listener
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: GroupQuickLinesHolder, index: Int) {
            // Binds only when the index lies within the current list; any other index leaves the
            // holder as it was.
            index.takeIf { it >= 0 && itemCount > it }?.apply {
                val drawable = StateListDrawable().apply {
                    // The pressed state is added first because StateListDrawable uses the first
                    // state that matches, and the empty state set matches every state.
                    addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(0xfff7f7f7.toInt()))
                    addState(intArrayOf(), ColorDrawable(0xffffffff.toInt()))
                }

                with(holder) {
                    itemView.findViewById<XUITextView>(R.id.contentTv).apply {
                        background = drawable
                        text = items[index]
                    }
                    // The listener is looked up when the tap happens, so a callback set after
                    // binding still fires. It is handed the index captured at bind time.
                    itemView.setOnClickListener {
                        itemClickListener?.invoke(items[index], index)
                    }
                }
            }
        }

        inner class GroupQuickLinesHolder(view: View) : RecyclerView.ViewHolder(view)

    }
}
