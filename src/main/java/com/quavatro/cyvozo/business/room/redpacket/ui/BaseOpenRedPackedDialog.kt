/*
 * Shows one red packet in a full-screen dialog, reading the live id and packet model from the
 * fragment arguments in onAttach. refreshData fills in the sender and packet texts and either
 * passes the model to the open or rod hooks or starts a one-second countdown until openTimeStamp.
 * When the countdown ends, openRedPacket asks the view model for the packet, and the openResult
 * observer stores the reply and redraws or dismisses. Tapping the rod button plays an SVGA loading
 * animation and sends a grab request. The grabResult observer then runs an exit animation that
 * hands the result to RedPacketManager and dismisses the dialog.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.business.room.redpacket.RedPacketTracker
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.room.redpacket.viewmodel.OpenRedPacketViewModel
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.helper.DateHelper
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 红包详情弹层
 */
open class BaseOpenRedPackedDialog : LeakDialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateDialog, which the fragment runs before onViewCreated, so the observers
     * registered there find it set; openRedPacket and grabRod also depend on it.
     */
    private lateinit var viewModel: OpenRedPacketViewModel
    /**
     * Starts as the argument model and is replaced only when openResult arrives with code 0 or
     * 1004.
     */
    private var resultModel: RedPacketResultModel? = null
    /**
     * Defaults to an empty string, not null, so without arguments the room id fallback to
     * ClubManager is skipped and the empty string is passed on.
     */
    private var liveId: String? = ""
    /**
     * Guards the sender header so it is filled once per onCreate, while the packet part of
     * refreshData is redrawn on every call.
     */
    private var dataLoaded: Boolean = false
    /**
     * Holds the running countdown; startTimer cancels the previous one first, so at most one ticks
     * at a time.
     */
    private var timerSubscription: Subscription? = null
    private var svgaParser: SVGAParser? = null

    companion object

    open fun getLiveId(): String? {
        return this.liveId
    }

    open fun setLiveId(liveId: String?) {
        this.liveId = liveId
    }

    open fun setResultModel(model: RedPacketResultModel?) {
        this.resultModel = model
    }

    open fun getResultModel(): RedPacketResultModel? {
        return this.resultModel
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without arguments both fields keep their defaults, and refreshData then draws nothing
        // because the model is null.
        val parent = arguments ?: return
        setLiveId(parent.getString("extra_live_id"))
        // A missing key yields null through the nullable cast, which refreshData and the other
        // readers all check for.
        setResultModel(parent.getSerializable("extra_red_packet") as RedPacketResultModel?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
        svgaParser = SVGAParser(context)
        // Reset on every creation so that a recreated fragment fills its sender header again.
        dataLoaded = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewModel = ViewModelProvider(this).get(OpenRedPacketViewModel::class.java)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    fun getLayoutId(): Int {
        return R.layout.dialog_redpacket_open
    }

    /**
     * Every optional view is hidden here, so only refreshData, showRodButton and the subclass
     * hooks decide what becomes visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.root).setOnClickListener(this)
        requireView().findViewById<AutoScaleDraweeView>(R.id.user_head).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_user_name).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_action_follow).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_action_follow).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_action_tip).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_rod_tip).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.btn_rod).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.btn_rod).setOnClickListener(this)
        requireView().findViewById<SVGAImageView>(R.id.rod_svga).visibility = View.GONE
        // Safe call, so a layout without a close button still works.
        requireView().findViewById<ImageButton>(R.id.btn_close)?.setOnClickListener(this)

        // Codes 0 and 1004 both count as usable: the model is replaced and refreshData runs again,
        // now normally taking the opened branch. Any other code shows the server message and
        // closes, and null closes silently.
        viewModel.openResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.code == 0 || it.code == 1004) {
                    setResultModel(it)
                    refreshData()
                } else {
                    ToastUtils.show(it.message)
                    dismiss()
                }
            } else {
                dismiss()
            }
        })

        // A non-null grab result, whatever its code, goes to the exit animation, which chooses the
        // dialog by code; null just closes.
        viewModel.grabResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                onRodSuccess(it)
            } else {
                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Sizing the window to the whole screen makes the root view cover it, so a tap anywhere
        // outside the content reaches onClick and dismisses.
        val window: Window? = dialog?.window
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtil.getScreenWidth(context)
        params?.height = DensityUtil.getScreenHeight(context)
        window?.attributes = params

        // Runs on every start, so coming back to the dialog redraws it and restarts the countdown
        // if the packet is still closed.
        refreshData()

        // Also reported on every start, not only the first one.
        reportOpenEvent()
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped, which keeps, for example, grabRod from sending two
        // requests.
        if (ClickUtils.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.btn_close,
            R.id.root -> dismiss()

            R.id.tv_user_name,
            R.id.user_head -> openSenderProfile()

            R.id.btn_rod -> {
                grabRod()
            }

            else -> {
            }
        }
    }


    override fun onDestroyView() {
        // The ticks are stopped here, before the view goes away, because each tick writes into
        // tv_time.
        cancelTimer()
        requireView().findViewById<SVGAImageView>(R.id.rod_svga)?.stopAnimation()
        super.onDestroyView()
    }

    /**
     * The sender header is guarded by dataLoaded, but the packet texts, the hooks and the timer
     * run on each call, including the call from the openResult observer.
     */
    fun refreshData() {
        AppLogger.e("BaseOpenRedPackedDialog-setData()")
        if (!dataLoaded) {
            dataLoaded = true
            val data = getResultModel()
            if (data != null) {
                val sendInfo = data.sendInfo
                if (sendInfo != null) {
                    requireView().findViewById<AutoScaleDraweeView>(R.id.user_head).setImageURI(sendInfo.portrait)
                    requireView().findViewById<TextView>(R.id.tv_user_name).text = sendInfo.nick
                }
            }
        }
        val data = getResultModel()
        if (data != null) {
            val packetInfo = data.packetInfo
            if (packetInfo != null) {
                requireView().findViewById<TextView>(R.id.tv_title).text = packetInfo.context
                requireView().findViewById<TextView>(R.id.tv_total_diamond).text = packetInfo.gold.toString()
                requireView().findViewById<TextView>(R.id.tv_unit).text = packetInfo.unit

                // openTimeStamp is in seconds and currentTimestamp in milliseconds, hence the
                // division. Example: openTimeStamp 1000 at 995500 ms gives 995 s, so the countdown
                // branch shows formatCountdown(5). Type 1 goes to the open hook and type 2 to the
                // rod hook; any other type gets only the texts.
                if (packetInfo.openTimeStamp <= (currentTimestamp() / 1000)) { // 红包拆开
                    if (packetInfo.redPacketType == 1) {
                        onOpenResultShown(getResultModel(), false)
                    } else if (packetInfo.redPacketType == 2) {
                        onRodResultShown(getResultModel(), false)
                    }
                } else { // 未拆开
                    requireView().findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_time).text = formatCountdown(packetInfo.openTimeStamp - ((currentTimestamp() / 1000)))
                    requireView().findViewById<TextView>(R.id.tv_rod_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_rod_tip).text = "倒计时结束后可抢"
                    if (packetInfo.redPacketType == 1) {
                        onOpenResultShown(getResultModel(), true)
                    } else if (packetInfo.redPacketType == 2) {
                        onRodResultShown(getResultModel(), true)
                    }
                    // 开始倒计时
                    startTimer()
                }
            }
        }
    }

    /**
     * A negative difference shows "00:00". Zero and positive values go to
     * DateHelper.formatDuration as whole seconds.
     */
    private fun formatCountdown(diff: Long): String {
        return when {
            diff < 0L -> {
                "00:00"
            }

            else -> {
                DateHelper.formatDuration(diff.toInt())
            }
        }
    }

    /**
     * Calendar.timeInMillis is epoch milliseconds, independent of the time zone that the log line
     * prints.
     */
    private fun currentTimestamp(): Long {
        val c = Calendar.getInstance()
        val time = c.timeInMillis
        AppLogger.e("当前的GMT Unix时间戳：" + time + "  时区：" + TimeZone.getDefault())
        return time
    }

    /**
     * Extension point for subclasses; the base does nothing. isCountdownPhase is true while the
     * packet is still waiting to open.
     */
    open fun onOpenResultShown(model: RedPacketResultModel?, isCountdownPhase: Boolean) {
        // Base implementation
    }

    /**
     * Rod counterpart of onOpenResultShown, called with the same arguments for type 2 packets.
     */
    open fun onRodResultShown(model: RedPacketResultModel?, isCountdownPhase: Boolean) {
        // Base implementation
    }

    private fun startTimer() {
        AppLogger.e("BaseOpenRedPackedDialog--startTimer")
        cancelTimer()
        // A zero initial delay makes the first tick immediate, so the text is updated at once.
        // Ticks are observed on the main thread, where the view writes must happen. Errors only
        // reach TimerErrorHandler, which logs them.
        timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Long> { updateCountdown(it) }, TimerErrorHandler.instance)
    }

    private fun updateCountdown(params: Long) {
        val dt = getResultModel()
        if (dt != null) {
            val packetInfo = dt.packetInfo
            if (packetInfo != null) {
                // Example: openTimeStamp 1000 at 1000400 ms gives 1000 - 1000 = 0, so the timer
                // stops, the query starts and the text shows formatCountdown(0).
                val countdown = packetInfo.openTimeStamp - ((currentTimestamp() / 1000))
                if (countdown <= 0) {
                    cancelTimer()
                    openRedPacket()
                }
                view?.findViewById<TextView>(R.id.tv_time)?.text = formatCountdown(countdown)
            }
        }
    }

    /**
     * Nothing is returned here; the reply arrives through the openResult observer set up in
     * onViewCreated.
     */
    fun openRedPacket() {
        val dt = getResultModel()
        if (dt != null) {
            val packetInfo = dt.packetInfo
            if (packetInfo != null) {
                viewModel.queryRedPacket(packetInfo.liveId, packetInfo.redPacketId)
            }
        }
    }

    private fun cancelTimer() {
        timerSubscription?.unsubscribe()
        timerSubscription = null
    }

    /**
     * Swaps the countdown texts for the grab button; it is not called within this class.
     */
    fun showRodButton() {
        hideCountdownViews()
        requireView().findViewById<ImageButton>(R.id.btn_rod).visibility = View.VISIBLE
    }

    private fun hideCountdownViews() {
        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_rod_tip).visibility = View.GONE
    }

    /**
     * The animation starts even when packetInfo is null; only the request and the click tracking
     * need it.
     */
    private fun grabRod() {
        loadRodAnimation()
        getResultModel()?.packetInfo?.also {
            viewModel.grabRedPacket(it.liveId, it.redPacketId)
            RedPacketTracker.trackGrabClick(it.liveId, ClubManager.getInstance().showId, it.redPacketId)
        }
    }

    private fun loadRodAnimation() {
        try {
            val parser = svgaParser
            // The asset is parsed asynchronously. On success the button is swapped for the
            // animation, and on error the button is shown again so the user can retry. Both
            // callbacks use view?, so a destroyed view is skipped.
            parser?.parse("red_packet/redpacket_rod_loading.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    view?.findViewById<SVGAImageView>(R.id.rod_svga)?.videoItem = videoItem
                    view?.findViewById<SVGAImageView>(R.id.rod_svga)?.startAnimation()
                    view?.findViewById<ImageButton>(R.id.btn_rod)?.visibility = View.GONE
                    view?.findViewById<SVGAImageView>(R.id.rod_svga)?.visibility = View.VISIBLE
                }

                override fun onError() {
                    AppLogger.e("BaseOpenRedPackedDialog, 加载播放svga动画失败！")
                    view?.findViewById<ImageButton>(R.id.btn_rod)?.visibility = View.VISIBLE
                }
            })
        } catch (ext: Exception) {
            ext.printStackTrace()
        }
    }

    private fun openSenderProfile() {
        val dt = getResultModel()
        if (dt != null && dt.sendInfo != null) {
            // A sender without a uid opens profile 0.
            DMGT.openUserProfileFrom(context, dt.sendInfo?.uid ?: 0, FromRegistry.roomRedPacket.server)
        }
    }

    private fun onRodSuccess(model: RedPacketResultModel?) {
        AppLogger.e("BaseOpenRedPackedDialog-onRodSuccess")
        playOpenResultAnimation(model)
    }

    /**
     * The head slides up 200dp and the foot down 350dp while both fade out over 500 ms. The
     * follow-up dialog opens at the start, and this dialog closes at the end.
     */
    private fun playOpenResultAnimation(resultModel: RedPacketResultModel?) {
        AppLogger.e("BaseOpenRedPackedDialog-doOpenResultAnim")
        val headTranslation = PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtil.dip2px(context, 200f).toFloat())
        val headAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val headAnim = ObjectAnimator.ofPropertyValuesHolder(requireView().findViewById<LinearLayout>(R.id.ll_head), headTranslation, headAlpha)

        val footTranslation = PropertyValuesHolder.ofFloat("translationY", 0f, DensityUtil.dip2px(context, 350f).toFloat())
        val footAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val footAnim = ObjectAnimator.ofPropertyValuesHolder(requireView().findViewById<LinearLayout>(R.id.ll_foot), footTranslation, footAlpha)

        val animAll = AnimatorSet()
        animAll.playTogether(headAnim, footAnim)

        animAll.interpolator = AccelerateDecelerateInterpolator()
        animAll.duration = 500L
        animAll.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                context?.also {
                    // Code 0 shows the success dialog; any other code, or a null model, goes to
                    // handleRedPacket with the same model. The room id falls back to ClubManager
                    // only when liveId is null.
                    if (resultModel != null && resultModel.code == 0) {
                        RedPacketManager.showRodSuccessDialog(it, getLiveId() ?: ClubManager.getInstance().roomId, resultModel)
                    } else {
                        RedPacketManager.handleRedPacket(it, getLiveId() ?: ClubManager.getInstance().roomId, resultModel)
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                dismiss()
            }
        })
        animAll.start()
    }

    /**
     * Sends one pop-show event built from the current model. The source is "follow" for type 1 and
     * "share" otherwise, and the opened flag is "true" once the remaining time is zero or below.
     */
    private fun reportOpenEvent() {
        val dt = getResultModel()
        if (dt != null) {
            // Kotlin's toString on a null uid gives the text "null", so that is what gets sent.
            val uid = dt.sendInfo?.uid.toString()
            val sourceScreen = if (dt.packetInfo != null && dt.packetInfo?.redPacketType == 1) {
                "follow"
            } else {
                "share"
            }
            val diff = if (dt.packetInfo != null) {
                dt.packetInfo!!.openTimeStamp - (currentTimestamp() / 1000)
            } else {
                0L
            }
            RedPacketTracker.trackPopShow(uid, sourceScreen, if (diff > 0L) "false" else "true", getLiveId()
                    ?: ClubManager.getInstance().roomId, ClubManager.getInstance().showId, dt.packetInfo?.redPacketId ?: "")
        }
    }

    /**
     * A single shared instance logs the message of any countdown error and does nothing else.
     */
    private class TimerErrorHandler<T> private constructor() : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            logError(throwable)
        }

        companion object {
            @JvmStatic
            internal val instance = TimerErrorHandler<Any>()
        }

        private fun logError(throwable: Throwable) {
            AppLogger.e("BaseOpenRedPackedDialog-startTimer-error:" + throwable.message)
        }
    }
}
