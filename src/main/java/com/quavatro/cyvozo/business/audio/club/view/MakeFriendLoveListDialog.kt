/*
 * Shows a centred dialog, 500dp tall, that lists a contribution rank for a live room, with reset
 * controls shown only to the creator. Callers go through Launcher, which packs the creator flag,
 * LiveModel and AudioLinkInfo into the fragment arguments. onActivityCreated unpacks them, sizes
 * the window, wires the RecyclerView adapter, subscribes rankObserver to the view model's LiveData
 * and then requests the first ten entries. Results come back through rankObserver, which sets the
 * title and pads the list to three rows before handing it to the adapter. The reset button closes
 * the dialog and opens a choice list, and the chosen reset is sent through LoveValueService.
 */
package com.quavatro.cyvozo.business.audio.club.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.adapter.MakeFriendLoveAdapter
import com.quavatro.cyvozo.business.audio.club.link.LoveValueService
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModel
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModelResult
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.http.RequestParams
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionVipIcon
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers

class MakeFriendLoveListDialog : LeakDialogFragment() {

    /**
     * Receives each rank result posted to the view model's LiveData while this fragment's
     * lifecycle is active; a null result is ignored and leaves the current rows in place.
     */
    private val rankObserver = object : Observer<MakeFriendLoveModelResult> {
        override fun onChanged(result: MakeFriendLoveModelResult?) {
            renderRank(result)
        }

        private fun renderRank(result: MakeFriendLoveModelResult?) {
            if (result == null) {
                return
            }
            val titleTextView = requireView().findViewById<TextView>(R.id.titleText)
            titleTextView.text = result.rank_title
            adapter?.items?.clear()
            // Pad the list with empty entries so at least three rows are shown
            if (result.rank_list.size < 3) {
                // The range starts one past the current size, so a one-entry list gets models for
                // 2..3 and an empty list gets three; the result's own list object is extended and
                // then shared with the adapter.
                for (i in result.rank_list.size + 1..3) {
                    val model = MakeFriendLoveModel()
                    result.rank_list.add(model)
                }
            }
            adapter?.items = result.rank_list
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing when the activity is null; show may throw, which openInActivity catches and
     * prints.
     */
    private fun showFromActivity(that: FragmentActivity?) {
        if (that != null) {
            val fragmentManager = that.supportFragmentManager
            show(fragmentManager, null)
        }
    }

    companion object Launcher {
        /**
         * Only a FragmentActivity can host the dialog, so any other context, including null, is
         * logged and nothing is shown.
         */
        fun openFromContext(context: Context?, creator: Int?, liveModel: LiveModel?, audioLinkInfo: AudioLinkInfo?) {
            if (context is FragmentActivity) {
                openInActivity(context, creator, liveModel, audioLinkInfo)
            } else {
                AppLogger.e("error MakeFriendLoveListDialog: mContext is not FragmentActivity")
            }
        }

        fun openInActivity(activity: FragmentActivity, creator: Int?, liveModel: LiveModel?, audioLinkInfo: AudioLinkInfo?) {
            val dialog = create(creator, liveModel, audioLinkInfo)
            try {
                dialog.showFromActivity(activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A null creator is stored as 0; onActivityCreated reads it back, and only the value 1
         * reveals the reset controls.
         */
        fun create(creator: Int?, liveModel: LiveModel?, audioLinkInfo: AudioLinkInfo?): MakeFriendLoveListDialog {
            val dialog = MakeFriendLoveListDialog()
            val bundle = Bundle()
            bundle.putInt("creator", creator ?: 0)
            bundle.putParcelable("liveModel", liveModel)
            bundle.putParcelable("audioLinkInfo", audioLinkInfo)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the title bar and applies a transparent background style before the dialog is
        // built.
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_make_friend_love_list, container, false)
    }

    private var viewModel: MakeFriendLoveListViewModel? = null
    private var adapter: MakeFriendLoveAdapter? = null
    private var creator: Int? = null
    private var liveModel: LiveModel? = null
    private var audioLinkInfo: AudioLinkInfo? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Arguments persist when the fragment is recreated, so these fields are refilled from them
        // each time; getInt yields 0 when the key is missing.
        creator = arguments?.getInt("creator")
        liveModel = arguments?.getParcelable("liveModel")
        audioLinkInfo = arguments?.getParcelable("audioLinkInfo")

        // Centres the window and fixes its height at 500dp, converted to pixels for the current
        // screen density.
        dialog?.window?.attributes?.gravity = Gravity.CENTER
        val parms = getDialog()?.window?.attributes
        parms?.height = DensityUtil.dp2px(context, 500f)
        dialog?.window?.attributes = parms


        viewModel = ViewModelProvider(this).get(MakeFriendLoveListViewModel::class.java)
        // Observes with the fragment as lifecycle owner; the observer is also removed by hand in
        // onDestroyView.
        viewModel?.getResult()?.observe(this, rankObserver)

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        adapter = MakeFriendLoveAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        if (creator == 1) {
            requireView().findViewById<LinearLayout>(R.id.resetLayout).visibility = View.VISIBLE
        }
        // Dismisses this dialog first, then opens the reset choice list on the hosting activity.
        requireView().findViewById<Button>(R.id.resetLoveValue).setOnClickListener {
            dismiss()
            showResetOptions()
        }

        requireView().findViewById<ImageView>(R.id.vip_enter).setOnClickListener {
            // Ignores rapid repeat taps, as judged by ClickUtils.
            if (!ClickUtils.isNotFastClick(it)) {
                return@setOnClickListener
            }

            // Without a LiveModel the tap does nothing; otherwise it sends a tracking event tagged
            // love and opens the VIP web page with live_id added to its URL.
            liveModel?.let { model ->
                val trackGiftContributionVipIcon = TrackGiftContributionVipIcon()
                trackGiftContributionVipIcon.live_id = model.id
                trackGiftContributionVipIcon.show_id = model.show_id.toString()
                trackGiftContributionVipIcon.from = "love"
                Trackers.getInstance().sendTrackData(trackGiftContributionVipIcon)

                val params: RequestParams = RequestParams(H5Url.VIP.url, false)
                params.addParam("live_id", liveModel?.id)
                val param = WebKitParam(params.buildUrl())
                InKeWebActivity.openLink(context, param)
            }
        }


        loadRankData()
    }

    /**
     * Requests the first page (start 0, count 10, type love) for the live room, the user from
     * audioLinkInfo and the signed-in user; the result arrives later through rankObserver.
     */
    private fun loadRankData() {
        viewModel?.fetchRank(liveModel?.id, audioLinkInfo?.u?.id, UserManager.ins().userId, 0, 10, "love")
    }

    private fun showResetOptions() {
        val builder = AlertDialog.Builder(requireActivity())
        // Item 0 resets only the user from audioLinkInfo; any other choice passes -1, which
        // resetLoveValue treats as all users.
        builder.setItems(arrayOf("清空当前主播", "全部清空")) { dialog, which ->
            dialog.cancel()
            if (which == 0) {
                resetLoveValue(liveModel?.id, audioLinkInfo?.u?.id)
            } else {
                resetLoveValue(liveModel?.id, -1)
            }
        }
        builder.setCancelable(true)
        builder.create().show()
    }

    /**
     * Shows a failure toast if the live id or user id is null; otherwise -1 is sent as a single 0
     * in the id array and a real id is sent alone. The success toast appears right after sending,
     * without waiting for a reply.
     */
    private fun resetLoveValue(liveId: String?, userId: Int?) {
        if (liveId != null && userId != null) {
            if (userId != -1) {
                LoveValueService.getInstance().sendToUsers(UserManager.ins().userId, liveId, intArrayOf(userId))
                ToastUtils.show("重置成功")
            } else {
                LoveValueService.getInstance().sendToUsers(UserManager.ins().userId, liveId, intArrayOf(0))
                ToastUtils.show("所有用户真爱值重置成功")
            }
        } else {
            ToastUtils.show("重置失败")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches rankObserver once the view is gone, since renderRank calls requireView and
        // would throw if a result arrived after this point.
        viewModel?.getResult()?.removeObserver(rankObserver)
    }

}
