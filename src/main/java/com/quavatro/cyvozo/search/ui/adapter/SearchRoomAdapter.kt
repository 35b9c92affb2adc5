/*
 * Lists room search results in a RecyclerView: createItemHolder inflates a search_room_item row,
 * and onBindViewHolder passes the model at each position to RoomViewHolder.bindData. bindData
 * fills in the portrait, the name, a shortened online count, the show id and the game-mode icon.
 * Each bind attaches a new RoomClickListener that holds that row's model, so a tap enters the room
 * by its id with the searchRoom source. The keyword set through setKeyword is adapter state read
 * at tap time and saved to search history after the room is entered.
 */
package com.quavatro.cyvozo.search.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel
import com.quavatro.cyvozo.business.user.search.model.facade.SearchHistoryManager
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT
import java.math.RoundingMode
import java.text.DecimalFormat

// The keyword given to the constructor is not kept; the one saved on click is set through setKeyword.
class SearchRoomAdapter(context: Context?, keyword: String?) :
    BaseRecyclerAdapter<SearchRoomModel?>(context) {

    /**
     * Stays null until setKeyword is called; while it is null, a tap still enters the room but
     * saves no history.
     */
    private var searchKeyword: String? = null

    override fun onBindViewHolder(holderView: RecyclerView.ViewHolder, position: Int) {
        (holderView as BaseRecycleViewHolder<SearchRoomModel?>).bindData(getItem(position), position)
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<*> {
        val itemView = inflater.inflate(R.layout.search_room_item, parent, false)
        return RoomViewHolder(itemView)
    }

    fun setKeyword(keyword: String?) {
        this.searchKeyword = keyword
    }

    inner class RoomViewHolder(itemView: View) : BaseRecycleViewHolder<SearchRoomModel?>(itemView) {
        override fun bindData(item: SearchRoomModel?, position: Int) {
            if (item == null) return
            val headView = itemView.findViewById<AutoScaleDraweeView?>(R.id.head_view)
            val creator = item.creator
            // With no creator the portrait is cleared, so a recycled row does not keep the
            // previous room's head image.
            if (creator != null) {
                headView?.setImageURI(creator.portrait)
            } else {
                headView?.setImageURI(null as String?)
            }
            val tvRoomName = itemView.findViewById<TextView>(R.id.tv_room_name)
            tvRoomName.text = item.name
            val onlineUsers = item.online_users
            val tvOnlineNum = itemView.findViewById<TextView>(R.id.tv_online_num)
            // online_users is widened to Long and shortened by formatOnlineCount before it is
            // placed into the online_1 string.
            tvOnlineNum.text = ContextUtils.getString(R.string.online_1, formatOnlineCount(onlineUsers.toLong()))
            val tvRoomId = itemView.findViewById<TextView>(R.id.tv_room_id)
            tvRoomId.text =
                ContextUtils.getString(R.string.id_1, item.show_id)
            val gameMode = itemView.findViewById<ImageView>(R.id.iv_game_mode)
            // Only roomMode 1 shows the game-mode icon; any other value sets it to GONE, which
            // also hides it on a recycled row.
            gameMode.visibility = if (item.roomMode == 1) View.VISIBLE else View.GONE
            // Each bind sets a new listener, which replaces the one left from the row's previous
            // item.
            itemView.setOnClickListener(RoomClickListener(item, this))
        }

        // Shortens large counts: "W" in units of 10,000, "E" in units of 100,000,000.
        private fun formatOnlineCount(count: Long): String {
            val d = count.toDouble()
            return when {
                d < 100000 -> {
                    count.toString()
                }
                // Counts are whole numbers, so the .9 bounds leave no gaps between branches. The
                // pattern keeps one decimal and RoundingMode.DOWN truncates, so 123,456 gives
                // 12.3456, shown as "12.3W".
                d in 100000.0..999999.9 -> {
                    val decimalFormat = DecimalFormat("###.0")
                    decimalFormat.roundingMode = RoundingMode.DOWN
                    decimalFormat.format(d / 10000) + "W"
                }
                // From 1,000,000 the Double's own toString is used with no rounding, so 1,500,000
                // gives "150.0W".
                d in 1000000.0..99999999.9 -> {
                    (d / 10000).toString() + "W"
                }
                // Up to 10,000,000,000 the same truncating one-decimal format divides by
                // 100,000,000, so 250,000,000 gives "2.5E".
                d in 100000000.0..(100 * 100000000.0) -> {
                    val decimalFormat = DecimalFormat("###.0")
                    decimalFormat.roundingMode = RoundingMode.DOWN
                    decimalFormat.format(d / 100000000) + "E"
                }
                // Below 99,900,000,000 the Double's toString is used, so 20,000,000,000 gives
                // "200.0E"; anything larger becomes "999+E".
                d < 999 * 100000000.0 -> {
                    (d / 100000000).toString() + "E"
                }
                else -> {
                    "999+E"
                }
            }
        }

        inner class RoomClickListener(
            private val model: SearchRoomModel,
            private val holder: RoomViewHolder
        ) : View.OnClickListener {

            override fun onClick(v: View?) {
                // When ClickUtils reports a fast click the tap is dropped, so neither the room
                // entry nor the history save runs.
                if (ClickUtils.isFastClick(v)) {
                    return
                }
                DMGT.enterRoomById(holder.getContext(), model.id, FromRegistry.searchRoom)
                // The keyword is read when the row is tapped, not when it is bound, so a later
                // setKeyword applies to rows already on screen.
                this@SearchRoomAdapter.searchKeyword?.let { SearchHistoryManager.getInstance().saveSearch(it) }
            }
        }
    }
}
