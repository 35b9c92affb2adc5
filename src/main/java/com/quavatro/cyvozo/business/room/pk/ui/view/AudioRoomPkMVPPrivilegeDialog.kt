/*
 * Shows a fixed-size, non-cancelable dialog for choosing one PK penalty prop, with a countdown
 * that ends in dismissal. The static show method stores the live id, PK id and source on a new
 * instance before showing it. onActivityCreated then sets up the list, observes the view model's
 * privilegeInfo and selectResult LiveData, and asks for the privilege info. The chosen prop's id
 * and description are kept in two fields that the adapter callback or the first list item fills
 * and the confirm button reads. The shared RoomPkManager canShowPop flag is cleared while the
 * dialog is up, or set back when the app is in the background.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.pk.RoomPkManager
import com.quavatro.cyvozo.business.room.pk.ui.adapter.RoomPkMVPPrivilegeAdapter
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkMVPPopShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkMVPSureClick
import com.quavatro.cyvozo.photoselector.recyclerview.SafeGridLayoutManager
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import com.quavatro.cyvozo.utils.showToast
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 音频房-PK阶段-MVP场玩法-特权选择弹窗
 */
class AudioRoomPkMVPPrivilegeDialog : LeakDialogFragment() {

    /**
     * Holds the running countdown so that a new countdown or a confirm tap can stop the old
     * ticker.
     */
    private var countdownSubscription: Subscription? = null

    /**
     * Set only by show before the dialog is attached; liveId and pkId are sent with the privilege
     * request.
     */
    private var liveId: String = ""
    private var pkId: String = ""
    private var from: String = ""

    /**
     * A value of -1 means nothing is selected, and the confirm button then only dismisses.
     */
    private var selectedPropsId: Int = -1
    private var selectedPropsDesc: String = ""

    /** 特权信息VM */
    private val viewModelLazy by lazy {
        // Scoped to this fragment, so the LiveData and the pending request live as long as the
        // dialog.
        ViewModelProvider(this).get(RoomPkMVPPrivilegeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transparent style lets the layout supply its own background instead of the default
        // dialog frame.
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_room_pk_mvp_privilege, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fixes the window at 280x375 dp, turned into pixels for this device's density.
        val params = dialog?.window?.attributes?.apply {
            width = dpToPx(280)
            height = dpToPx(375)
        }
        dialog?.window?.attributes = params

        // When the app is not in the foreground, the pop flag is given back and the dialog closes before any view
        // setup or request.
        if (!AppUtils.isAppForeground()) {
            RoomPkManager.getInstance().canShowPop = true
            dismiss()
            return
        }

        // A background tap or back press cannot close the dialog, so it ends only through the
        // buttons, the countdown or the view model observers.
        isCancelable = false
        RoomPkManager.getInstance().canShowPop = false

        // Keeps the fields in step with the user's tap, so confirm sends the item last chosen.
        val adapter = RoomPkMVPPrivilegeAdapter().apply {
            onPropsSelected = { id, desc ->
                selectedPropsId = id
                selectedPropsDesc = desc
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.apply {
            // Two columns, each cell inset 15 dp left and right and 7 dp top and bottom.
            layoutManager = SafeGridLayoutManager(activity, 2)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.set(dpToPx(15), dpToPx(7), dpToPx(15), dpToPx(7))
                }
            })
            this.adapter = adapter
        }

        /** 特权信息数据观察者 */
        viewModelLazy.also { vm ->
            //特权信息数据观察者
            vm.privilegeInfo.observe(viewLifecycleOwner, Observer { privilege ->
                if (privilege == null) {
                    // A null result closes the dialog at once, and no countdown is started.
                    dismiss()
                    return@Observer
                }
                // Statuses 1 to 3 show a message only and start no countdown, so confirm, with no
                // selection, simply dismisses.
                when (privilege.status) {
                    1 -> { //已完成选择弹窗展示结束
                        showStatus(1)
                    }
                    2 -> { //已放弃选择
                        showStatus(2)
                    }
                    3 -> { //已结束
                        showStatus(3)
                    }
                    else -> { //可使用
                        if (privilege.propsList.isNullOrEmpty()) {
                            showStatus(0)
                        } else {
                            // Marks the first prop as checked and preselects it, so an immediate
                            // confirm uses item 0.
                            privilege.propsList!![0].check = true
                            selectedPropsId = privilege.propsList!![0].propsId
                            selectedPropsDesc = privilege.propsList!![0].propsDesc
                            adapter.setPropsList(privilege.propsList!!)
                        }
                        // The countdown runs for an available privilege even when the list is
                        // empty.
                        startCountdown(privilege.duration)
                    }
                }
            })
            // Both outcomes close the dialog, and only success shows the toast; a confirm tap
            // therefore relies on this observer to dismiss.
            vm.selectResult.observe(viewLifecycleOwner, Observer {
                if (it) { //选择成功
                    showToast("已经行使惩罚权利~可到敌方房间观看惩罚特效哦~")
                }
                dismiss()
            })
        }

        requireView().findViewById<XUITextView>(R.id.quit)?.setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) return@setOnClickListener
            // Quit sends -1 as the choice and dismisses without waiting for the result.
            view.getViewLifecycleScope().launch(Dispatchers.Main) {
                showToast("您已放弃本次惩罚")
                viewModelLazy.selectPrivilege(-1)
                dismiss()
            }
        }
        requireView().findViewById<XUITextView>(R.id.sure)?.setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) return@setOnClickListener
            // ClickUtils.isFastClick drops repeated taps, so one tap leads to at most one
            // selectPrivilege call.
            view.getViewLifecycleScope().launch(Dispatchers.Main) {
                // Happens in the message-only states or when the list was empty.
                if (selectedPropsId < 0) {
                    dismiss()
                } else {
                    //停止倒计时
                    countdownSubscription?.unsubscribe()
                    //执行特权使用
                    viewModelLazy.selectPrivilege(selectedPropsId)
                    //埋点上报
                    Trackers.getInstance().sendTrackData(TrackPkMVPSureClick().apply {
                        // Tracking reads the live and show ids from ClubManagerInstance rather
                        // than the liveId field.
                        live_id = ClubManagerInstance.getInstance().getLiveId()
                        show_id = ClubManagerInstance.getInstance().getShowId()
                        content = selectedPropsDesc
                    })
                }
            }
        }

        viewModelLazy.requestPrivilegeInfo(liveId, pkId)

        //埋点上报
        Trackers.getInstance().sendTrackData(TrackPkMVPPopShow().apply {
            // The popup-shown event is reported once per setup, after the request is sent.
            live_id = ClubManagerInstance.getInstance().getLiveId()
            show_id = ClubManagerInstance.getInstance().getShowId()
            this.from = this@AudioRoomPkMVPPrivilegeDialog.from
        })
    }

    /**
     * 不同特权使用状态展示
     */
    private fun showStatus(status: Int) {
        // States 1 to 3 also hide quit and the spacer and change the confirm label, while state 0
        // leaves the buttons alone so the countdown keeps writing to confirm.
        when (status) {
            1 -> { //已完成选择弹窗展示结束
                requireView().findViewById<TextView>(R.id.secondTitle)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.imgEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.text = "你已经选择过惩罚啦～"
                requireView().findViewById<XUITextView>(R.id.quit)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.space)?.visibility = View.GONE
                requireView().findViewById<XUITextView>(R.id.sure)?.text = "确定"
            }
            2 -> { //已放弃选择
                requireView().findViewById<TextView>(R.id.secondTitle)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.imgEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.text = "您已经放弃选择惩罚～"
                requireView().findViewById<XUITextView>(R.id.quit)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.space)?.visibility = View.GONE
                requireView().findViewById<XUITextView>(R.id.sure)?.text = "确定"
            }
            3 -> { //已结束
                requireView().findViewById<TextView>(R.id.secondTitle)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.imgEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.text = "已经过了惩罚时间了哦～"
                requireView().findViewById<XUITextView>(R.id.quit)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.space)?.visibility = View.GONE
                requireView().findViewById<XUITextView>(R.id.sure)?.text = "确定"
            }
            // Used when the privilege is available but has no props.
            0 -> { //不可用
                requireView().findViewById<TextView>(R.id.secondTitle)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.imgEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tipEmpty)?.text = "暂无惩罚内容哦～"
            }
        }
    }

    /**
     * 开启倒数计时
     */
    private fun startCountdown(count: Int) {
        // Stops any earlier ticker so two countdowns never write to the confirm label at once.
        countdownSubscription?.unsubscribe()
        // For count = 10, interval emits 0 to 10 (take 11), and map turns these into 10, 9 … 0,
        // starting at once. The label shows 10s down to 1s, then 0 dismisses. With count = 0 only
        // 0 is emitted, so the dialog closes straight away.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1)
            .map { count - it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The label updates run on the main thread because of observeOn above.
                if (it > 0) {
                    requireView().findViewById<XUITextView>(R.id.sure)?.text = "确定($it" + "s)"
                } else {
                    dismiss()
                }
            }, {
                AppLogger.error("AudioRoomPkMVPPrivilegeDialog startCountDownTask exception:${it?.message}")
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Nothing is shown when the context is null or no FragmentActivity can be found for it.
         */
        fun show(context: Context?, liveId: String, pkId: String, from: String) {
            context?.findFragmentActivity()?.also { activity ->
                AudioRoomPkMVPPrivilegeDialog().apply {
                    this.liveId = liveId
                    this.pkId = pkId
                    this.from = from
                }.show(activity.supportFragmentManager, "AudioRoomPkRankDialog")
            }
        }
    }
}
