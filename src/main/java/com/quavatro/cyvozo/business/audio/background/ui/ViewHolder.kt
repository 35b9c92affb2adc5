/*
 * Holds the three views of one background cell, looked up once per inflated item, so RoomBgAdapter
 * can set the name, thumbnail and checkmark without repeated lookups.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nameText: TextView = itemView.findViewById(R.id.item_room_bg_name)
    val thumbView: SimpleDraweeView = itemView.findViewById(R.id.item_room_bg_thumb)
    val selectedView: ImageView = itemView.findViewById(R.id.item_room_bg_selected)
}
