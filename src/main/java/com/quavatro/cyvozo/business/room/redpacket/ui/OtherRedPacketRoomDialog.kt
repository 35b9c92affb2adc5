/*
 * Shows, as a dialog, a two-column grid of other live rooms that carry red packets, and tapping a
 * room enters it. The companion launcher packs a live id, a red packet id and the room list into
 * the fragment arguments and shows the dialog. onAttach reads those arguments back before the view
 * exists. onViewCreated then builds the grid, its spacing and the adapter, fills the adapter from
 * the list and reports one show event for every listed room.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.LeakDialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.room.redpacket.RedPacketTracker
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.OtherRedPacketRoomModel
import com.quavatro.cyvozo.business.room.redpacket.ui.adapter.OtherRedPacketRoomAdapter
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketGrapingShow
import kotlinx.android.synthetic.main.dialog_other_redpacket_room.*

class OtherRedPacketRoomDialog : LeakDialogFragment() {

    private var liveId: String? = null
    private var redPacketId: String? = null

    private var redPackets: ArrayList<OtherRedPacketRoomModel>? = null

    // If the bundle has no list, redPackets stays null and onViewCreated adds no items.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            liveId = it.getString(EXTRA_LIVE_ID)
            redPacketId = it.getString(EXTRA_RED_PACKET_ID)
            redPackets = it.getParcelableArrayList(EXTRA_LIST)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here because it must be in place before onCreateDialog builds
        // the window.
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_other_redpacket_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler_view.layoutManager = SafeGridLayoutManager(
            context, 2
        )

        // Five dp are turned into pixels once, and ItemDecoration uses half of that as the
        // horizontal gap.
        recycler_view.addItemDecoration(ItemDecoration(ScreenUtils.dpToPx(5)))

        adapter = OtherRedPacketRoomAdapter(requireContext())
        adapter?.apply {
            // The bounds check ignores positions outside the adapter's current items. A room whose
            // liveId is null is skipped, and the dialog stays open.
            this.setOnItemClick { itemView, vh, position ->
                if (position in 0 until (adapter?.items?.size ?: 0)) {
                    adapter?.items?.get(position)?.liveId?.let { liveId ->
                        DMGT.enterRoomById(context, liveId, FromRegistry.roomRedPacket)
                        dismiss()
                    }
                }
            }
        }

        recycler_view.adapter = adapter

        // A null or empty list adds nothing and records no show event.
        redPackets?.let {
            if (!CollectionUtils.isEmpty(it)) {
                adapter?.addItems(it)
                adapter?.notifyDataSetChanged()
                trackShow(it)
            }
        }

        ibtn_close.setOnClickListener {
            // Rapid repeated taps on the close button are dropped.
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            dismiss()
        }

    }

    // Set in onViewCreated; it is null until then.
    private var adapter: OtherRedPacketRoomAdapter? = null

    // Builds one tracking Info per room, filled with that room's live id only, and sends the whole
    // batch in a single call.
    private fun trackShow(list: List<OtherRedPacketRoomModel>) {
        val tmp = ArrayList<TrackRedPacketGrapingShow.Info>()
        list.forEach {
            val info = TrackRedPacketGrapingShow.Info()
            info.live_id = it.liveId
            tmp.add(info)
        }
        RedPacketTracker.trackGrapingShow(tmp)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The first item gets no offset. The second item gets only a left gap of spacing/2, which
    // separates the two first-row columns. Every later item gets that left gap plus a top gap of
    // spacing. For example, if spacing is 11 px, positions 2 and up get left 5 and top 11 because
    // of integer division. A view with no adapter position (-1) also falls into the else branch.
    inner class ItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // first item: no offset
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, 0)
                return
            }

            when (itemPosition) {
                1 -> {
                    // second item of the first row: left offset only
                    outRect.set(spacing / 2, 0, 0, 0)
                }
                else -> {
                    // all other items: left and top offsets
                    outRect.set(spacing / 2, spacing, 0, 0)
                }
            }
        }
    }

    companion object OtherRedPacketLauncher {

        private const val EXTRA_LIVE_ID = "extra_live_id"
        private const val EXTRA_RED_PACKET_ID = "extra_red_packet_id"
        private const val EXTRA_LIST = "extra_list"

        /**
         * The context must resolve to a FragmentActivity. If it does not, an error is logged and
         * no dialog is shown.
         */
        fun show(
            context: Context,
            liveId: String?,
            redPacketId: String?,
            data: ArrayList<OtherRedPacketRoomModel>
        ) {
            val fragmentActivity = context.findFragmentActivity()
            val dialog = OtherRedPacketRoomDialog()
            val args = Bundle().apply {
                putString(EXTRA_LIVE_ID, liveId)
                putString(EXTRA_RED_PACKET_ID, redPacketId)
                putParcelableArrayList(EXTRA_LIST, data)
            }
            dialog.arguments = args
            if (fragmentActivity != null) {
                dialog.show(fragmentActivity.supportFragmentManager, "OtherRedPacketRoomDialog")
            } else {
                AppLogger.e("Show other redPacket dialog need a FragmentActivity context!!")
            }
        }
    }

}
