/*
 * Holds one tag list item view. create() inflates it against the parent so it gets layout params,
 * without attaching it, because RecyclerView attaches holders itself.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R

class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object Creator {
        fun create(parent: ViewGroup): TagHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.audio_room_tag_list_item, parent, false).run {
                    TagHolder(this)
                }
        }
    }
}
