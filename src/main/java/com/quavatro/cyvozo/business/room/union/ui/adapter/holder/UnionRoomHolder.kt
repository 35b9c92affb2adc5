/*
 * Binds one union room entry to a list row: it shows the creator portrait or a placeholder, the
 * room name, a labelled show id and the online user count. It switches the cover icon, count
 * colour and top padding between an empty-room look and an occupied-room look. Tapping the row
 * opens the room by its id. Rows with no live data or no creator return before anything is set, so
 * a recycled row keeps the views and click listener from its earlier binding.
 */
package com.quavatro.cyvozo.business.room.union.ui.adapter.holder

import android.view.View
import android.widget.TextView
import com.wellara.chorus.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView
import com.quavatro.cyvozo.mechanism.image2.ImageLoader
import com.quavatro.cyvozo.mechanism.route.DMGT

class UnionRoomHolder(itemView: View) : BaseRecycleViewHolder<UnionRoomListData.InfoBean>(itemView) {

    /**
     * Each view is looked up once per holder, and every use below goes through a safe call, so an
     * absent view is skipped rather than failing.
     */
    private val headView = itemView.findViewById<AutoScaleDraweeView>(R.id.head)

    private val onlineCountView = itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.online_num)

    private val nameView = itemView.findViewById<TextView>(R.id.name)

    private val roomIdView = itemView.findViewById<TextView>(R.id.room_id)

    private val coverView = itemView.findViewById<SafetySimpleDraweeView>(com.quavatro.cyvozo.R.id.iv_live)

    override fun bindData(data: UnionRoomListData.InfoBean?, position: Int) {
        val live = data?.live ?: return
        live.creator ?: return

        val url = live.creator.portrait
        // A missing portrait URL falls back to the circular placeholder drawable; when headView
        // itself is absent, both branches do nothing.
        if (null == url || null == headView) {
            headView?.setActualImageResource(com.quavatro.cyvozo.R.drawable.user_avatar_circle_place_holder)
        } else {
            headView?.setImageURI(url)
        }

        nameView?.text = live.name

        roomIdView?.text = "房间ID:" + live.show_id

        onlineCountView?.text = live.online_users.toString()

        // Zero online users selects the no-online cover, the muted count colour and a 4dp top
        // inset. Any other count, e.g. 3, loads the online cover through ImageLoader and resets
        // padding to zero. Both branches set the colour and padding so a recycled row never keeps
        // the other state.
        if (live.online_users == 0) {
            coverView?.setImageResource(com.quavatro.cyvozo.R.drawable.home_pw_item_no_online)
            onlineCountView?.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.home_past_icon_border_no))
            coverView?.setPadding(0, DensityUtil.dpToPx(getContext(), 4.0f), 0, 0)
        } else {
            ImageLoader.loadResource(coverView, com.quavatro.cyvozo.R.drawable.home_pw_item_pink_online, true)
            onlineCountView?.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.inke_color_1))
            coverView?.setPadding(0, 0, 0, 0)
        }

        itemView.setOnClickListener {
            // Rapid repeat taps, as judged by ClickUtils, are dropped so the room is not entered
            // twice; the listener captures the live entry from this binding.
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            DMGT.enterRoomById(getContext(), live.id, FromRegistry.unionRoom)
        }
    }
}
