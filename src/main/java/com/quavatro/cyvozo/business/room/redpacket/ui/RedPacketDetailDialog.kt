/*
 * Shows who has received one red packet, in a dialog. `show` packs the packet id, room id and
 * origin tag into the arguments, and `onAttach` copies them into fields. `onCreateDialog` gets the
 * fragment-scoped `RedPacketReceiverViewModel`. `onViewCreated` sets up the list and observes
 * `detailResult`, and `onStart` triggers the query whose result that observer renders as a list,
 * an empty state and a received/total count. When the dialog is dismissed, it asks
 * `RedPacketManager` to load the room's other red packets, unless the origin tag is "msg".
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketReceiveDetailModel
import com.quavatro.cyvozo.business.room.redpacket.ui.adapter.RedPacketDetailAdapter
import com.quavatro.cyvozo.business.room.redpacket.viewmodel.RedPacketReceiverViewModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.network.Network

class RedPacketDetailDialog : LeakDialogFragment() {

    /**
     * Null when the argument is absent. In that case `onStart` sends no query and `onDismiss`
     * passes an empty string instead.
     */
    private var redPacketId: String? = null
    /**
     * Origin tag. Only the exact value "msg" stops `onDismiss` from loading other packets.
     */
    private var from: String? = null
    /**
     * Passed to the query as is, even when null. `onDismiss` replaces null with the club's current
     * room id.
     */
    private var liveId: String? = null
    /**
     * Assigned in `onCreateDialog`, which `DialogFragment` calls before `onCreateView`, so
     * `onViewCreated` and `onStart` always find it set.
     */
    private lateinit var viewModel: RedPacketReceiverViewModel
    private var adapter: RedPacketDetailAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These keys must match the ones `show` writes. A missing key leaves its field null.
        arguments?.let {
            liveId = it.getString("extra_live_id")
            redPacketId = it.getString("extra_red_packet_id")
            from = it.getString("extra_from")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Scoped to this fragment's ViewModelStore, so the query result survives a configuration
        // change along with the dialog.
        viewModel = ViewModelProvider(this).get(RedPacketReceiverViewModel::class.java)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_redpacket_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // RecyclerView
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            SafeLinearLayoutManager(context)
        adapter = RedPacketDetailAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // ViewModel
        viewModel.detailResult.observe(viewLifecycleOwner, object : Observer<RedPacketReceiveDetailModel?> {

            override fun onChanged(receiveDetailModel: RedPacketReceiveDetailModel?) {
                // A null model, a null list and an empty list all lead to the empty state. Only a
                // non-empty list makes the RecyclerView visible.
                if (receiveDetailModel != null) {
                    if (receiveDetailModel.list != null) {
                        if (receiveDetailModel.list!!.isEmpty()) {
                            showEmptyView()
                        } else {
                            requireView().findViewById<View>(R.id.ll_empty)?.visibility = View.GONE
                            requireView().findViewById<View>(R.id.recycler_view)?.visibility = View.VISIBLE
                            // Hands the received entries to the adapter, then redraws the whole
                            // list with `notifyDataSetChanged`.
                            adapter?.addItems(receiveDetailModel.list!!)
                            if (adapter != null) {
                                adapter!!.notifyDataSetChanged()
                            } else {
                                showEmptyView()
                            }
                        }
                    } else {
                        showEmptyView()
                    }
                    // Set for any non-null model, even one with an empty list. For example,
                    // `receive_num` 3 and `total_num` 10 render as the label followed by 3/10.
                    requireView().findViewById<TextView>(
                        R.id.tv_num)?.text =
                        "已领取" + receiveDetailModel.receive_num + "/" + receiveDetailModel.total_num
                } else {
                    showEmptyView()
                }
            }
        })
        // `ClickUtils.isFastClick` drops rapid repeat taps before `dismiss` runs.
        requireView().findViewById<ImageButton>(R.id.ibtn_close).setOnClickListener { v ->
            if (ClickUtils.isFastClick(v)) return@setOnClickListener
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from the background asks for the details again.
        // Without a packet id nothing is requested.
        redPacketId?.let {
            viewModel.queryReceiveDetail(liveId, it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // "msg" is compared first, so the other-packets load is skipped even while attached to an
        // activity.
        if ("msg" == from) return
        if (activity != null) {
            // Falls back to the current club room when `liveId` is null, and to an empty string
            // when the packet id is missing.
            RedPacketManager.loadOtherRedPackets(
                activity!!, liveId ?: ClubManagerInstance.getInstance().currentRoomId, redPacketId ?: ""
            )
        }
    }

    /**
     * Chooses art and tip from the network mode. With no available network it shows the no-network
     * icon; in any other mode it shows the nobody-received icon.
     */
    private fun showEmptyView() {
        requireView().findViewById<View>(R.id.ll_empty)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.recycler_view)?.visibility = View.GONE
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            requireView().findViewById<ImageView>(
                R.id.empty_icon)?.setImageResource(
                R.drawable.ic_red_packet_no_network)
            requireView().findViewById<TextView>(R.id.empty_tip)?.text = "网络好像断了"
        } else {
            requireView().findViewById<ImageView>(R.id.empty_icon)?.setImageResource(
                R.drawable.ic_red_packet_empty)
            requireView().findViewById<TextView>(R.id.empty_tip)?.text = "还没有人领取"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds the argument bundle under the keys `onAttach` reads and shows the dialog with a
         * fixed tag. If the context does not resolve to a FragmentActivity, it only logs an error
         * and shows nothing.
         */
        fun show(context: Context, redPacketId: String, liveId: String?, from: String) {
            val activity = findFragmentActivity(context)
            val detailDialog = RedPacketDetailDialog()
            val bundle = Bundle()
            bundle.putString("extra_live_id", liveId)
            bundle.putString("extra_red_packet_id", redPacketId)
            bundle.putString("extra_from", from)
            detailDialog.arguments = bundle
            if (activity != null) {
                val fm = activity.supportFragmentManager
                detailDialog.show(fm, "RedPacketDetailDialog")
            } else {
                AppLogger.error("Show other redPacket dialog need a FragmentActivity context!!")
            }
        }
    }
}
