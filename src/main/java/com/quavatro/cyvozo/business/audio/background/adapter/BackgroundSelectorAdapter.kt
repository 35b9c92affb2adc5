/*
 * Shows room background choices as grid rows with a preview image, name, a status icon and a
 * selected mark, and opens a preview screen when a row is tapped. Callers fill the list with
 * setItems or extend it with appendItems. selectedId picks the one marked row, and setSelectedId
 * redraws every row so the mark moves.
 */
package com.quavatro.cyvozo.business.audio.background.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.background.RoomBackgroundPreviewActivity
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

/**
 * selectedId is matched against each item's id; if no item matches, no row is marked and
 * getSelectedItem returns null. imageSize is used as both width and height of the preview.
 */
class BackgroundSelectorAdapter(private var selectedId: Int,
                                private val imageSize: Int)
    : RecyclerView.Adapter<SelectorViewHolder>() {

    /**
     * Owned by the adapter: the elements of lists passed in are added here, and later changes to
     * those lists are not seen.
     */
    private val items = mutableListOf<RoomBgInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectorViewHolder {
        return SelectorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.grid_item_background_selector, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SelectorViewHolder, position: Int) {
        val info = items[position]
        holder.itemView.findViewById<AutoScaleDraweeView>(R.id.background_preview).setTargetSize(imageSize, imageSize)
        holder.itemView.findViewById<AutoScaleDraweeView>(R.id.background_preview).setImageURI(info.prePic)

        holder.itemView.findViewById<TextView>(R.id.background_name).text = info.name
        val aliveIcon = holder.itemView.findViewById<ImageView>(R.id.ic_alive)
        // Both branches set visibility because row views are reused, so a value left by an earlier
        // item would otherwise remain.
        if (info.status == 2) {
            aliveIcon.visibility = View.VISIBLE
        } else {
            aliveIcon.visibility = View.GONE
        }

        val selectedIcon = holder.itemView.findViewById<ImageView>(R.id.background_selected)
        if (selectedId == info.id) {
            selectedIcon.visibility = View.VISIBLE
        } else {
            selectedIcon.visibility = View.GONE
        }
        // A new listener is made on each bind and holds this row's item, so a reused view opens
        // the item it now shows.
        holder.itemView.setOnClickListener(PreviewClickListener(info))
    }


    /**
     * Passing the current id does nothing. Any other id redraws every row, because the positions
     * of the old and new marked rows are not tracked.
     */
    fun setSelectedId(id: Int) {
        if (id != selectedId) {
            selectedId = id
            notifyDataSetChanged()
        }
    }

    fun setItems(newItems: List<RoomBgInfo>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * oldSize is read before addAll so the inserted range starts where the new rows begin, e.g. 20
     * items plus 10 new gives notifyItemRangeInserted(20, 10).
     */
    fun appendItems(newItems: List<RoomBgInfo>) {
        val oldSize = items.size
        val newSize = newItems.size
        items.addAll(newItems)
        notifyItemRangeInserted(oldSize, newSize)
    }

    /**
     * Returns the first item with the selected id, or null when the list is empty or has no match.
     */
    fun getSelectedItem(): RoomBgInfo? = items.firstOrNull { it.id == selectedId }

    private class PreviewClickListener(private val info: RoomBgInfo)
        : View.OnClickListener {

        override fun onClick(view: View) {
            // A tap that isFastClick reports as too quick is ignored, so repeated taps do not
            // stack launches.
            if (ClickUtils.isFastClick(view)) {
                return
            }
            // If no activity is found from the view's context, the tap does nothing.
            view.context.findFragmentActivity()?.apply {
                RoomBackgroundPreviewActivity.Launcher.start(
                        this,
                        info.id,
                        info.bgPic!!,
                        info.name,
                        info.status
                )
            }
        }
    }
}
