/*
 * Binds room backgrounds into grid cells and shows a checkmark on the one whose id equals
 * selectedId. The list view replaces the items with setData on refresh and appends to them with
 * addData when paging, and both redraw every cell. Tapping a cell opens the preview through DMGT
 * with the item's id, image, name and position, and sends a thumbnail-click tracking event.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.request.ImageRequest
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.image.ImageLoader
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundThumbnailClick
import com.quavatro.cyvozo.tracker.Trackers

class RoomBgAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val items = ArrayList<RoomBgInfo>()
    /**
     * Holds an item id, not a position, so the checkmark stays with its item when pages are
     * reloaded or appended.
     */
    private var selectedId = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.audio_room_bg_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = items[position]
        holder.nameText.text = info.name
        // The tag keeps the URL last loaded into this recycled view, so binding the same image
        // again skips the reload.
        if (holder.thumbView.tag == null || holder.thumbView.tag != info.prePic) {
            ImageLoader.load(holder.thumbView, info.prePic, ImageRequest.CacheChoice.DEFAULT)
            holder.thumbView.tag = info.prePic
        }
        AppLogger.log("selectedPosition == position : %b", selectedId == info.id)
        holder.selectedView.visibility = if (selectedId == info.id) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position captured at bind time is the one the preview returns for
                // selectItem.
                DMGT.startRoomBgPreview(context as CyvoZoBaseActivity, info.id, info.bgPic, info.name, position)

                val trackData = TrackLiveBackgroundThumbnailClick()
                trackData.background_id = info.id.toString()
                Trackers.getInstance().sendTrackData(trackData)
            }
        })
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions; appending pages keeps the earlier ids unchanged.
        return position.toLong()
    }

    fun setData(data: MutableList<RoomBgInfo>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: MutableList<RoomBgInfo>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): RoomBgInfo {
        return items[position]
    }

    fun selectItem(position: Int) {
        // The position must be inside the current list, or indexing throws
        // IndexOutOfBoundsException.
        selectedId = items[position].id
        notifyDataSetChanged()
    }

    fun setSelectedId(newId: Int) {
        selectedId = newId
        notifyDataSetChanged()
    }

}
