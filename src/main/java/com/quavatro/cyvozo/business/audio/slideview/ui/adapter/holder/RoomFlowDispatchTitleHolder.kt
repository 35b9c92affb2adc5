/*
 * Provides the header row of the room flow list: create inflates the title layout, and the row is
 * static, so binding has nothing to fill in.
 */
package com.quavatro.cyvozo.business.audio.slideview.ui.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem

class RoomFlowDispatchTitleHolder(itemView: View) : BaseRecycleViewHolder<ListItem>(itemView) {

    companion object {
        fun create(mInflater: LayoutInflater, group: ViewGroup?): RoomFlowDispatchTitleHolder {
            val view = mInflater.inflate(R.layout.audio_room_flow_dispatch_title, group, false)
            return RoomFlowDispatchTitleHolder(view)
        }
    }

    /**
     * The layout carries all of its content, so item and position are unused.
     */
    override fun bindData(item: ListItem?, position: Int) {
        //Ignore
    }
}
