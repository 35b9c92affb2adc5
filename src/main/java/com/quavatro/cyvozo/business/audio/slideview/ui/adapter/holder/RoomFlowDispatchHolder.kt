/*
 * Binds one room entry of the room flow list: a row showing the creator's portrait, the room's
 * title and its online count, which opens the room when tapped. The companion create inflates the
 * row layout and wraps it in a holder. bindData then fills the cached views and sets a click
 * listener that enters the room and reports the click.
 */
package com.quavatro.cyvozo.business.audio.slideview.ui.adapter.holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.wellara.chorus.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.slideview.TrackReporter
import com.quavatro.cyvozo.business.main.home.format.CountFormatter
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.mechanism.route.DMGT
import android.widget.TextView

class RoomFlowDispatchHolder(itemView: View) : BaseRecycleViewHolder<ListItem>(itemView) {

    companion object {
        /**
         * Inflates with attachToRoot false so the RecyclerView, not this call, adds the row to its
         * parent.
         */
        fun create(mInflater: LayoutInflater, group: ViewGroup?): RoomFlowDispatchHolder {
            val view = mInflater.inflate(com.quavatro.cyvozo.R.layout.audio_room_flow_dispatch_item, group, false)
            return RoomFlowDispatchHolder(view)
        }
    }

    private var headView: SimpleDraweeView? = findView(R.id.head_view) as SimpleDraweeView?
    private var roomNameView: TextView? = findView(R.id.tv_room_name) as TextView?
    private var onlineNumView: TextView? = findView(R.id.tv_online_num) as TextView?

    override fun bindData(item: ListItem?, position: Int) {
        // Rows whose data is missing or not a LiveModel are left as they are, and the cast below
        // relies on this check.
        if (item == null || item.data == null || item.data !is LiveModel) {
            return
        }
        val roomModel = item.data as LiveModel

        val profileImg = roomModel.creator?.portrait
        // An empty or null portrait shows the built-in placeholder instead of loading a URI.
        if (TextUtils.isEmpty(profileImg)) {
            headView?.setActualImageResource(com.quavatro.cyvozo.R.drawable.user_avatar_circle_place_holder)
        } else {
            headView?.setImageURI(profileImg)
        }
        // The description is used when it has text; an empty or null description falls back to the
        // room name.
        roomNameView?.text = if (TextUtils.isEmpty(roomModel.desc)) roomModel.name else roomModel.desc
        onlineNumView?.text = CountFormatter.formatCount(roomModel.online_users.toLong())
        // The listener is replaced on every bind and captures this bind's model, so a recycled row
        // opens the room it currently shows.
        itemView.setOnClickListener { v ->
            if (ClickUtils.isFastDoubleClick(v)) {
                return@setOnClickListener
            }
            DMGT.enterRoom(getContext(), roomModel.id, FromRegistry.flowDispatch)
            // With no creator the id becomes the text "null", since toString is called on a
            // nullable value.
            TrackReporter.trackLiveClick(roomModel.id, roomModel.creator?.id.toString(), roomModel.show_id.toString())
        }
    }

}
