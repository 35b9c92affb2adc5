/*
 * Shows RoomTag names as checkable labels in a grid and keeps one checked position. A tap moves
 * the check and reports the tag to the listener.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.common.plugin.model.RoomTag
import kotlinx.android.synthetic.main.audio_room_tag_list_item.view.*

class TagAdapter(
    private val tags: List<RoomTag>,
    private var selectedIndex: Int,
    private val selectListener: TagSelectListener
) :
    RecyclerView.Adapter<TagHolder>() {

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder =
        TagHolder.create(parent)

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        val tag = tags[position]

        holder.itemView.label.text = tag.name
        // An initial selectedIndex of -1 leaves every label unchecked.
        holder.itemView.label.isChecked = selectedIndex == position

        holder.itemView.setOnClickListener {
            updateSelected(position)
            selectListener.onTagSelected(tag)
        }
    }

    // 选中项变化时才刷新列表
    private fun updateSelected(position: Int) {
        // Tapping the already-checked item still reports the tag but skips the redraw. Tapping any
        // other item rebinds every row, so the old check clears.
        if (position == selectedIndex) return
        selectedIndex = position
        notifyDataSetChanged()
    }
}
