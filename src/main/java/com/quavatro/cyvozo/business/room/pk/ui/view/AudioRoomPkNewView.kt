/*
 * Shows a room-versus-room PK panel and keeps it in step with PK messages from Dispatcher. Six
 * message types arrive on the main thread, and each one is routed to a handler that updates
 * avatars, scores, barrages, gift effects or the add-duration prompt. An accepted rank message
 * replaces rankModel and, when its status is "start", restarts a once-a-second Rx countdown. Each
 * tick of that countdown drives the timer, the last-ten-seconds icons, the add-duration group and
 * the zero-score markers, and at zero it calls endPk. Charm messages fill three queues that
 * leftAnim and rightAnim drain one effect at a time. reset and onDetachedFromWindow tear down the
 * subscriptions, animators, queues and player, and show subscribes again when needed.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel
import com.quavatro.cyvozo.business.room.pk.holder.PkRankInfoHolder
import com.quavatro.cyvozo.business.room.pk.model.msg.PkCharmInfo
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkBarrageModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkCharmModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkDurationAddModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkDurationHideModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkFirstBlood
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.business.room.pk.ui.AudioPkDurationDialog
import com.quavatro.cyvozo.business.room.pk.ui.view.barrage.PkBarrageContainerView
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.DefaultSubscriber
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.ellipsize
import com.quavatro.cyvozo.utils.setAvatar
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.business.room.pk.RoomPkManager
import com.quavatro.cyvozo.business.room.dispatcher.Dispatcher
import com.opensource.iksvgaplayer.IKSVGAImageView

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

import rx.Observable
import rx.Subscription

/**
 * Draggable PK panel built on MoveConstraintLayout. The shouldHandleTouch and getBottomOffset
 * overrides at the end of the class decide which touches start a drag and how far the panel
 * reaches down.
 */
class AudioRoomPkNewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MoveConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Y position that restoreDefaultOffset and reset move the panel back to. It stays 0 until
     * setDefaultOffset is called.
     */
    private var defaultOffset = 0
    /**
     * Formats a millisecond count as minutes and seconds. The UTC zone keeps the local offset out
     * of the result, so 95000 ms becomes "01:35".
     */
    private val formatter by lazy { SimpleDateFormat("mm:ss").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") } }
    /**
     * Latest accepted rank message. Each countdown tick reads its appear and disappear thresholds,
     * and endPk reads its end delay and pk_id.
     */
    internal var rankModel: RoomPkRankModel? = null
    /**
     * all_score of this room's side as of the last setRoomInfo. In the last 60 seconds a value of
     * 0 shows the self zero marker.
     */
    private var leftScore = 0
    /**
     * all_score of the opposing side, used the same way for the other zero marker.
     */
    private var rightScore = 0
    /**
     * Receives the pk_id once the delayed end teardown in endPk runs.
     */
    private var countDownCallback: ((pkId: String) -> Unit)? = null
    /**
     * Internal so the click listeners can store the dialog they open. It is dismissed on a hide
     * message, at disappearTime, at the end of the PK and on detach.
     */
    internal var durationDialog: AudioPkDurationDialog? = null
    /**
     * Player for the first-blood sound. It is released before a new one is made and on detach.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Once a hide message sets this to true, the countdown no longer shows the add-duration group
     * again. Only reset clears it.
     */
    private var isDurationShowing = false
    /**
     * Current countdown. It is unsubscribed before a new countdown starts so two timers never
     * write the same views.
     */
    private var countDownSubscription: Subscription? = null
    /**
     * Message subscription. show checks whether it has been unsubscribed to decide whether to
     * subscribe again.
     */
    private var messageSubscription: Subscription? = null

    init {
        initView()
    }

    private fun initView() {
        // Inflates the layout into this view. The panel starts GONE and only becomes visible when
        // alphaAnim starts from show.
        inflate(context, R.layout.layout_room_pk_new, this)
        setBackgroundColor(Color.TRANSPARENT)
        visibility = View.GONE
        bindActionClick()
        subscribeMessages()
        findViewById<ImageView>(R.id.pkTip).let {
            it?.setOnClickListener(DialogClickListener(this))
        }
        findViewById<PkBarrageContainerView>(R.id.barrageContainer).let {
            it?.setOnClickListener(EmptyClickListener())
        }
        findViewById<ConstraintLayout>(R.id.container).let {
            it?.setOnClickListener(PlaceholderClickListener())
        }
    }

    /**
     * Merges the six PK message types into one stream and moves delivery to the main thread,
     * because every handler touches views. Errors go to DefaultSubscriber. The stored subscription
     * is what unsubscribeMessages cancels and what show checks.
     */
    private fun subscribeMessages() {
        messageSubscription = Dispatcher.instance
            .observeAll(RoomPkRankModel::class.java, RoomPkFirstBlood::class.java, RoomPkCharmModel::class.java, RoomPkBarrageModel::class.java, RoomPkDurationHideModel::class.java, RoomPkDurationAddModel::class.java)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext(object : rx.functions.Action1<Any> {
                override fun call(`object`: Any) {
                    onMessage(`object` as IMsgModel)
                }

                // Dispatches each message by its runtime type. A message of any other type matches
                // no branch and is ignored.
                fun onMessage(model: IMsgModel) {
                    when {
                        model is RoomPkRankModel -> {
                            onRankModel(model)
                        }
                        model is RoomPkFirstBlood -> {
                            onFirstBlood(model)
                        }
                        model is RoomPkCharmModel -> {
                            onCharm(model)
                        }
                        model is RoomPkBarrageModel -> {
                            onBarrage(model)
                        }
                        model is RoomPkDurationHideModel -> {
                            // Marking the add-duration prompt as shown stops the countdown's
                            // appearTime branch from making the group visible again.
                            isDurationShowing = true
                            findViewById<Group>(R.id.pkDurationAddGroup)?.isVisible = false
                            durationDialog?.dismiss()
                        }
                        model is RoomPkDurationAddModel -> {
                            onDurationAdd(model)
                        }
                    }
                }

            }).subscribe(DefaultSubscriber("subscribe message error."))
    }

    /**
     * Fades the whole panel in over 300 ms. On start it makes the panel visible and, unless the
     * screen is wider than 1080 and shorter than 1080 pixels, clicks the action button so that
     * button's listener runs as if it were tapped.
     */
    private val alphaAnim by lazy {
        val animAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ObjectAnimator.ofPropertyValuesHolder(this, animAlpha).apply {
            duration = 300L
            repeatCount = 0
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    visibility = View.VISIBLE
                    if (DensityUtil.getScreenWidth(context) > 1080
                        && DensityUtil.getScreenHeight(context) < 1080) {
                        return
                    }
                    findViewById<ImageView>(R.id.action)?.performClick()
                }
            })
        }
    }

    /**
     * Fades the last-seconds icon in and back out within one second, which matches one countdown
     * tick. updateLastDurationIcon restarts it on every tick.
     */
    private val durationAnim by lazy {
        val animAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 0f)
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.lastDurationImg), animAlpha).apply {
            duration = 1000L
            repeatCount = 0
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    findViewById<ImageView>(R.id.lastDurationImg)?.isVisible = true
                }
            })
        }
    }

    /**
     * Pulses the add-duration icon between full and 0.9 scale, repeating until cancelled. Its
     * cancel and end listeners hide the icon, so cancelling the animation also hides the icon.
     */
    private val durationAddAnim by lazy {
        val animScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f)
        val animScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f)
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.pkDurationAddIcon), animScaleX, animScaleY).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    findViewById<ImageView>(R.id.pkDurationAddIcon)?.isVisible = true
                }

                override fun onAnimationCancel(animation: Animator?) {
                    super.onAnimationCancel(animation)
                    findViewById<ImageView>(R.id.pkDurationAddIcon)?.isVisible = false
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    findViewById<ImageView>(R.id.pkDurationAddIcon)?.isVisible = false
                }

            })
        }
    }

    /**
     * Counts from 1 to 6 linearly over 6 s and colours the timer text by the parity of each value.
     * The text therefore alternates between two colours about once a second, with 2, 4 and 6 using
     * one colour and 1, 3 and 5 the other.
     */
    private val addDurationAnim by lazy {
        ValueAnimator.ofInt(1, 6).apply {
            duration = 6000L
            repeatCount = 0
            interpolator = LinearInterpolator()
            addUpdateListener {
                val value = it.animatedValue
                val intValue = if (value is Int) value else 0
                findViewById<TextView>(R.id.pkDuration)?.setTextColor(Color.parseColor(if (intValue % 2 == 0) "#FFFFFF" else "#FFBC06"))
            }
        }
    }

    /**
     * Attached in initView and again in show after the panel has been detached.
     */
    private fun bindActionClick() {
        findViewById<ImageView>(R.id.action).setOnClickListener(ActionClickListener(this))
    }

    /**
     * Fills both sides from a rank message and returns silently if the info, either side, or
     * either result is missing. A side counts as "self" when its a_info.liveid equals the current
     * club liveId. Otherwise b is treated as self, including when neither side matches.
     */
    private fun setRoomInfo(rankModel: RoomPkRankModel?) {
        if (rankModel?.info == null
            || rankModel.info?.a_info == null
            || rankModel.info?.b_info == null
            || rankModel.info?.pk_result_info == null
            || rankModel.info?.pk_result_info?.a_result == null
            || rankModel.info?.pk_result_info?.b_result == null) {
            return
        }

        val info = rankModel.info
        val pk_result_info = info!!.pk_result_info!!
        val self_result: RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean
        val other_result: RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean
        val selfInfo: RoomPkRankModel.InfoBean.AInfoBean
        val otherInfo: RoomPkRankModel.InfoBean.AInfoBean
        if (TextUtils.equals(info.a_info?.liveid, ClubManagerInstance.getInstance().liveId)) {
            selfInfo = info.a_info
            otherInfo = info.b_info
            self_result = pk_result_info.a_result
            other_result = pk_result_info.b_result
        } else {
            selfInfo = info.b_info
            otherInfo = info.a_info
            self_result = pk_result_info.b_result
            other_result = pk_result_info.a_result
        }

        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait)?.setAvatar(selfInfo.portrait, R.drawable.icon_room_pk_head_l)
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait)?.setOnClickListener(EmptyClickListener())
        findViewById<ImageView>(R.id.pkSelfScoreZero)?.setOnClickListener(PlaceholderClickListener())
        findViewById<TextView>(R.id.selfCharmName)?.text = selfInfo.nick
        findViewById<TextView>(R.id.selfRoomName)?.text = selfInfo.name.ellipsize()
        // Clears the three rank avatars before filling them, so a shorter rank list does not leave
        // icons from the previous message.
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait1)?.setAvatar("")
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait2)?.setAvatar("")
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait3)?.setAvatar("")
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait1)?.setOnClickListener(RankDialogClickListener(this, rankModel))
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait2)?.setOnClickListener(RankDialogOpenListener(this, rankModel))
        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait3)?.setOnClickListener(RankDialogShowListener(this, rankModel))
        if (self_result != null) {
            // Index 0 fills the first slot and index 1 the second. Every later index writes the
            // third slot, so with five entries the third slot ends up showing the fifth icon.
            self_result.rank_list?.forEachIndexed { index, aBean ->
                when (index) {
                    0 -> {
                        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait1)?.setAvatar(aBean.icon)
                    }
                    1 -> {
                        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait2)?.setAvatar(aBean.icon)
                    }
                    else -> {
                        findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait3)?.setAvatar(aBean.icon)
                    }
                }
            }
        }

        // Same layout as the self side, but with the opposing room's portrait, nick, name and rank
        // list.
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait)?.setAvatar(otherInfo.portrait, R.drawable.icon_room_pk_head_r)
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait)?.setOnClickListener(PkLiveRouteClickListener(otherInfo, this, rankModel))
        findViewById<ImageView>(R.id.pkOtherScoreZero)?.setOnClickListener(PkLiveRouteTapListener(otherInfo, this, rankModel))
        findViewById<TextView>(R.id.otherCharmName)?.text = otherInfo.nick
        findViewById<TextView>(R.id.otherRoomName)?.text = otherInfo.name.ellipsize()
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait1)?.setAvatar("")
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait2)?.setAvatar("")
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait3)?.setAvatar("")
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait1)?.setOnClickListener(PkRankClickListener(this, rankModel))
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait2)?.setOnClickListener(RankDialogLaunchListener(this, rankModel))
        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait3)?.setOnClickListener(RankDialogPopupListener(this, rankModel))
        if (other_result != null) {
            other_result.rank_list?.forEachIndexed { index, aBean ->
                when (index) {
                    0 -> {
                        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait1)?.setAvatar(aBean.icon)
                    }
                    1 -> {
                        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait2)?.setAvatar(aBean.icon)
                    }
                    else -> {
                        findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait3)?.setAvatar(aBean.icon)
                    }
                }
            }
        }
        // Passes both totals to the progress bar and keeps them for the zero-score markers checked
        // in the last minute.
        findViewById<AudioRoomPkProgressBar>(R.id.pkProgressBar)?.setProgress(self_result.all_score, other_result.all_score, true)
        leftScore = self_result.all_score
        rightScore = other_result.all_score
    }

    /**
     * Updates the portrait of whichever side's liveId matches the message, then queues the
     * message's gift effect.
     */
    private fun onCharm(msg: RoomPkCharmModel) {
        val info = msg.info ?: return
        if (TextUtils.equals(info.liveId, ClubManagerInstance.getInstance().liveId)) {
            findViewById<AutoScaleDraweeView>(R.id.selfCharmPortrait)?.setAvatar(info.portrait)
        } else {
            findViewById<AutoScaleDraweeView>(R.id.otherCharmPortrait)?.setAvatar(info.portrait)
        }
        setGiftEffect(info)
    }

    /**
     * Picks the first-blood animation by whether the message names this room's liveId.
     */
    private fun onFirstBlood(msg: RoomPkFirstBlood) {
        val info = msg.info ?: return
        val isSelf = TextUtils.equals(info.liveId, ClubManagerInstance.getInstance().liveId)
        findViewById<IKSVGAImageView>(R.id.firstBloodSvga).loadUrl(
            if (isSelf) "pk/pk_first_blood_self.svga" else "pk/pk_first_blood_other.svga",
            FirstBloodVideoHandler(info, this))
        // Any earlier player is released before a new one is created. Exceptions from sound setup are
        // only printed, so the SVGA above still plays.
        mediaPlayer?.release()
        try {
            mediaPlayer = MediaPlayer.create(context, R.raw.pk_first_blood)
            // MediaPlayer.create returns a player that is already prepared, so the direct start
            // call plays the sound at once. When create returns null, the safe calls simply skip.
            mediaPlayer?.setOnPreparedListener { it.start() }
            mediaPlayer?.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes a gift effect to a queue. For this room, gifts sent by the current user go to
     * selfQueue and gifts from anyone else go to leftQueue. Gifts for the other room go to
     * rightQueue. Processing of the chosen side then starts.
     */
    private fun setGiftEffect(info: PkCharmInfo) {
        if (info == null) return
        if (TextUtils.equals(info.liveId, ClubManagerInstance.getInstance().liveId)) {
            if (info.sendId == UserManager.ins().userId) {
                selfQueue.offer(info)
            } else {
                leftQueue.offer(info)
            }
            processLeftQueue()
        } else {
            rightQueue.offer(info)
            processRightQueue()
        }
    }

    /**
     * Shared animator for the left-side gift effect. Its end listener pulls the next queued item,
     * which chains the effects so they play strictly one after another.
     */
    private val leftAnim by lazy {
        ObjectAnimator().apply {
            target = findViewById<ImageView>(R.id.imgLeft)
            duration = 500L
            repeatCount = 0
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    processLeftQueue()

                }
            })
        }
    }

    /**
     * Plays the next left-side effect, taking selfQueue before leftQueue. For example, if two
     * gifts from others are waiting and the user's own gift arrives, the own gift plays next.
     * While leftAnim is running it returns and lets the end listener continue. With both queues
     * empty it stops and hides the red SVGA.
     */
    private fun processLeftQueue() {
        if (leftQueue.isEmpty() && selfQueue.isEmpty()) {
            findViewById<IKSVGAImageView>(R.id.svgaLeft)?.stopAnimation()
            findViewById<IKSVGAImageView>(R.id.svgaLeft)?.isVisible = false
            return
        }
        if (leftAnim.isRunning()) return
        selfQueue.poll()?.let {
            playLeftEffect(it)
            return
        }
        leftQueue.poll()?.let {
            playLeftEffect(it)
            return
        }
    }

    /**
     * Sets the effect's size from gear. Gears 2 and 3 use 114dp over 500 ms, gear 4 uses 400dp
     * over 1000 ms, and any other gear uses 73dp over 500 ms. The animator then runs from minus
     * that distance to plus it.
     */
    private fun playLeftEffect(info: PkCharmInfo) {
        findViewById<IKSVGAImageView>(R.id.svgaLeft)?.loadUrl("pk/pk_progress_effect_red.svga")
        findViewById<IKSVGAImageView>(R.id.svgaLeft)?.isVisible = true
        val distance: Float
        val resId: Int
        when (info.gear) {
            2 -> {
                distance = 114f.dpToPx()
                leftAnim.duration = 500L
                resId = R.drawable.ic_pk_progress_effect_normal_red
            }
            3 -> {
                distance = 114f.dpToPx()
                leftAnim.duration = 500L
                resId = R.drawable.ic_pk_progress_effect_middle_red
            }
            4 -> {
                distance = 400f.dpToPx()
                leftAnim.duration = 1000L
                resId = R.drawable.ic_pk_progress_effect_high_red
            }
            else -> {
                distance = 73f.dpToPx()
                leftAnim.duration = 500L
                resId = R.drawable.ic_pk_progress_effect_low_red
            }
        }
        findViewById<ImageView>(R.id.imgLeft)?.setImageResource(resId)
        findViewById<ImageView>(R.id.imgLeft)?.isVisible = true
        leftAnim.setFloatValues(-distance, distance)
        leftAnim.start()
    }

    /**
     * Right-side counterpart of leftAnim. It ends by calling processRightQueue, so the queue keeps
     * draining until it is empty.
     */
    private val rightAnim by lazy {
        ObjectAnimator().apply {
            target = findViewById<ImageView>(R.id.imgRight)
            duration = 500L
            repeatCount = 0
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    processRightQueue()
                }
            })
        }
    }


    /**
     * Hands the barrage info straight to the container and ignores messages without info.
     */
    private fun onBarrage(msg: RoomPkBarrageModel) {
        val info = msg.info ?: return
        findViewById<PkBarrageContainerView>(R.id.barrageContainer).showBarrage(info)
    }

    /**
     * Restarts the colour flashing of the timer. The cancel before start makes a second message
     * begin again from 1 instead of being ignored while the first one runs.
     */
    private fun onDurationAdd(msg: RoomPkDurationAddModel?) {
        val info = msg?.info ?: return
        if (info.pk_base_info == null) return
        addDurationAnim.cancel()
        addDurationAnim.start()
    }

    /**
     * Gifts for this room from other senders, drained after selfQueue.
     */
    private val leftQueue: Queue<PkCharmInfo> by lazy { LinkedList<PkCharmInfo>() }
    /**
     * Gifts for this room sent by the current user. processLeftQueue gives them priority.
     */
    private val selfQueue: Queue<PkCharmInfo> by lazy { LinkedList<PkCharmInfo>() }


    /**
     * Drains the single right-side queue with the same running check and end-listener chaining as
     * the left side. Gear 4 uses 386dp over 1000 ms, gears 2 and 3 use 114dp, and other gears use
     * 74dp. Values run from this view's width down to minus the distance.
     */
    internal fun processRightQueue() {
        if (rightQueue.isEmpty()) {
            findViewById<IKSVGAImageView>(R.id.svgaRight)?.stopAnimation()
            findViewById<IKSVGAImageView>(R.id.svgaRight)?.isVisible = false
            return
        }
        if (rightAnim.isRunning()) {
            return
        }
        rightQueue.poll()?.let { info ->
            val resId: Int
            val distance: Float
            findViewById<IKSVGAImageView>(R.id.svgaRight).loadUrl("pk/pk_progress_effect_blue.svga")
            findViewById<IKSVGAImageView>(R.id.svgaRight)?.isVisible = true
            when (info.gear) {
                2 -> {
                    resId = R.drawable.ic_pk_progress_effect_normal_blue
                    distance = 114f.dpToPx()
                    rightAnim.duration = 500L
                }
                3 -> {
                    resId = R.drawable.ic_pk_progress_effect_middle_blue
                    distance = 114f.dpToPx()
                    rightAnim.duration = 500L
                }
                4 -> {
                    resId = R.drawable.ic_pk_progress_effect_high_blue
                    distance = 386f.dpToPx()
                    rightAnim.duration = 1000L
                }
                else -> {
                    resId = R.drawable.ic_pk_progress_effect_low_blue
                    distance = 74f.dpToPx()
                    rightAnim.duration = 500L
                }
            }
            findViewById<ImageView>(R.id.imgRight)?.setImageResource(resId)
            findViewById<ImageView>(R.id.imgRight)?.isVisible = true
            rightAnim.setFloatValues(width.toFloat(), -distance)
            rightAnim.start()
        }
    }

    /**
     * Gifts whose liveId is not this room's, drained by processRightQueue.
     */
    private val rightQueue: Queue<PkCharmInfo> by lazy { LinkedList<PkCharmInfo>() }

    /**
     * Accepts a rank message only when it has base info, result info, both sides and both liveids.
     * A message whose time_stamp is older than the stored one is dropped, while an equal one is
     * accepted. With nothing stored, any timestamp of 0 or more passes. Only the "start" status
     * restarts the countdown; other statuses just refresh the panel.
     */
    private fun onRankModel(rankModel: RoomPkRankModel) {
        if (rankModel.info?.pk_base_info == null || rankModel.info?.pk_result_info == null || rankModel.info?.a_info == null || rankModel.info?.b_info == null) {
            return
        }
        if (TextUtils.isEmpty(rankModel.info?.a_info?.liveid) || TextUtils.isEmpty(rankModel.info?.b_info?.liveid)) {
            return
        }
        val newTime = rankModel.info?.pk_base_info?.time_stamp ?: 0
        val curTime = this.rankModel?.info?.pk_base_info?.time_stamp ?: 0
        if (newTime < curTime) return

        this.rankModel = rankModel
        setRoomInfo(rankModel)
        if (rankModel.info?.pk_base_info?.status == "start") {
            setCountDownTime(rankModel.info?.pk_base_info?.duration ?: 0)
        }
    }

    /**
     * Shortens the duration by RoomPkManager's enterElapsed when that is greater than 2. For
     * example, a duration of 300 with enterElapsed 40 gives 260, while enterElapsed 2 leaves 300.
     * A result of 0 or less ends the PK at once without starting a timer.
     */
    private fun setCountDownTime(duration: Int) {
        countDownSubscription?.unsubscribe()
        countDownSubscription = null
        val enterTime = RoomPkManager.getInstance().enterElapsed
        val newDuration = if (enterTime > 2) {
            (duration - enterTime).toInt()
        } else {
            duration
        }
        if (newDuration <= 0) {
            endPk()
            return
        }
        AppLogger.d("AudioRoomPkNewView-setCountDownTime-duration:${newDuration}")
        val resultDuration = newDuration
        // The interval emits 0 immediately and then once a second, and each tick shows
        // resultDuration minus the tick index. With 260 remaining, tick 0 shows 04:20, tick 250
        // shows the icon for 10, and tick 260 calls endPk.
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(duration + 1).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ index ->
                val timeValue = resultDuration - index
                if (timeValue == 0L) {
                    endPk()
                    return@subscribe
                }
                // From 10 seconds down, the numeric timer is hidden and the matching icon is shown
                // instead. Above that the timer shows mm:ss and switches to its warning colour at
                // 30 seconds or less.
                if (timeValue <= 10) {
                    updateLastDurationIcon(timeValue.toInt())
                    findViewById<TextView>(R.id.pkDuration)?.isVisible = false
                } else {
                    findViewById<ImageView>(R.id.lastDurationImg)?.isVisible = false
                    findViewById<TextView>(R.id.pkDuration)?.let {
                        val countDownTime = timeValue * 1000
                        it.text = formatTime(countDownTime)
                        it.setTextColor(Color.parseColor(if (timeValue <= 30) "#D03737" else "#FFFFFF"))
                        it.visibility = View.VISIBLE
                    }
                }
                // Once the time left reaches appearTime, every tick shows the add-duration group
                // again unless a hide message has arrived.
                if (!isDurationShowing && timeValue <= (rankModel?.info?.pk_base_info?.appearTime ?: 0)) {
                    findViewById<Group>(R.id.pkDurationAddGroup)?.isVisible = true
                    showDurationAdd()
                }
                // At disappearTime or below, the pulse is stopped, the group is hidden and any
                // open duration dialog is closed. This runs after the appear check, so within one
                // tick hiding wins.
                if (timeValue <= (rankModel?.info?.pk_base_info?.disappearTime ?: 0)) {
                    durationAddAnim.cancel()
                    findViewById<Group>(R.id.pkDurationAddGroup)?.isVisible = false
                    durationDialog?.dismiss()
                }
                // In the last minute, each side whose total is still 0 shows its zero marker.
                if (timeValue <= 60) {
                    findViewById<ImageView>(R.id.pkSelfScoreZero)?.isVisible = leftScore == 0
                    findViewById<ImageView>(R.id.pkOtherScoreZero)?.isVisible = rightScore == 0
                }
            }, CountDownErrorListener)
    }

    /**
     * Guards against zero and negative values, so anything up to 0 ms shows "00:00".
     */
    private fun formatTime(time: Long): String {
        if (time <= 0)
            return "00:00"
        return formatter.format(time)
    }

    /**
     * Stops the countdown, then schedules the teardown only when end_duration is greater than 0,
     * using that value as a delay in milliseconds. The teardown posts an empty PkRankInfoHolder on
     * EventBus, clears the manager's rank model, hides the panel, empties the queues and passes
     * pk_id, or an empty string if it is missing, to the callback.
     */
    private fun endPk() {
        countDownSubscription?.unsubscribe()
        if (rankModel?.info?.pk_base_info == null) {
            return
        }
        val endDuration = rankModel?.info?.pk_base_info?.end_duration ?: 0
        if (endDuration > 0) {
            postDelayed({
                EventBus.getDefault().post(PkRankInfoHolder(null))
                RoomPkManager.getInstance().clearRankModel()
                this.visibility = View.GONE
                durationDialog?.dismiss()
                leftQueue.clear()
                selfQueue.clear()
                rightQueue.clear()
                countDownCallback?.invoke(rankModel?.info?.pk_base_info?.pk_id ?: "")
            }, rankModel?.info?.pk_base_info?.end_duration?.toLong() ?: 0)
        }
    }

    /**
     * After 50 ms, collapses the container if it is expanded (selected) back to the non-PK layout,
     * then moves the panel to the status bar height.
     */
    fun snapChildToEdge() {
        this.postDelayed({
            if (findViewById<ConstraintLayout>(R.id.container)?.isSelected == true) {
                findViewById<ImageView>(R.id.action)?.isSelected = false
                findViewById<ConstraintLayout>(R.id.container)?.isSelected = false
                updateLayoutParams(false)
            }
            moveToY(DensityUtil.getStatusBarHeight(context).toFloat())
        }, 50)
    }

    /**
     * Moves back to defaultOffset after the same 50 ms delay that snapChildToEdge uses.
     */
    fun restoreDefaultOffset() {
        postDelayed({
            moveToY(defaultOffset.toFloat())
        }, 50)
    }

    /**
     * Returns the panel to its idle state: no countdown, prompts and markers hidden, collapsed
     * layout, default position, empty queues and barrages, and no stored rank model. Clearing
     * rankModel means the next rank message passes the timestamp check whatever its value.
     */
    fun reset() {
        countDownSubscription?.unsubscribe()
        findViewById<Group>(R.id.pkDurationAddGroup).visibility = View.GONE
        findViewById<ImageView>(R.id.pkSelfScoreZero).visibility = View.GONE
        findViewById<ImageView>(R.id.pkOtherScoreZero).visibility = View.GONE
        durationAddAnim.cancel()
        if (findViewById<ConstraintLayout>(R.id.container)?.isSelected == true) {
            findViewById<ImageView>(R.id.action)?.isSelected = false
            findViewById<ConstraintLayout>(R.id.container)?.isSelected = false
            updateLayoutParams(false)
        }
        moveToY(defaultOffset.toFloat())
        leftQueue.clear()
        selfQueue.clear()
        rightQueue.clear()
        findViewById<PkBarrageContainerView>(R.id.barrageContainer).clearBarrages()
        isDurationShowing = false
        this.visibility = View.GONE
        rankModel = null
    }

    /**
     * Listeners are removed before each cancel so that cancel and end callbacks do not run on a
     * detached view. Reading isRunning creates any lazy animator that was never used.
     */
    override fun onDetachedFromWindow() {
        if (alphaAnim.isRunning) {
            alphaAnim.removeAllListeners()
            alphaAnim.cancel()
        }
        countDownSubscription?.unsubscribe()
        if (durationAddAnim.isRunning) {
            durationAddAnim.removeAllListeners()
            durationAddAnim.cancel()
        }
        if (addDurationAnim.isRunning) {
            addDurationAnim.removeAllUpdateListeners()
            addDurationAnim.cancel()
        }
        durationDialog?.let {
            if (it.isResumed) {
                it.dismiss()
            }
        }
        leftQueue.clear()
        selfQueue.clear()
        rightQueue.clear()
        unsubscribeMessages()


        // stop can throw when the player is in a state that does not allow it, so both calls are
        // guarded. Setting the field to null keeps onFirstBlood from releasing the player a second
        // time.
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaPlayer = null
        super.onDetachedFromWindow()
    }

    /**
     * Leaves the subscription object stored, which lets show detect isUnsubscribed and subscribe
     * again.
     */
    private fun unsubscribeMessages() {
        messageSubscription?.let {
            it.unsubscribe()
        }
    }

    /**
     * Replaces any earlier callback; passing null disables it.
     */
    fun setCountDownAction(callback: ((String) -> Unit)?) {
        this.countDownCallback = callback
    }

    /**
     * Times 2 to 10 get their own drawable, and every other value, including 1, uses the drawable
     * for 1. The fade is then restarted so each tick flashes once.
     */
    private fun updateLastDurationIcon(time: Int) {
        findViewById<ImageView>(R.id.lastDurationImg)?.let {
            when (time) {
                2 -> it.setImageResource(R.drawable.ic_pk_duration_last_2)
                3 -> it.setImageResource(R.drawable.ic_pk_duration_last_3)
                4 -> it.setImageResource(R.drawable.ic_pk_duration_last_4)
                5 -> it.setImageResource(R.drawable.ic_pk_duration_last_5)
                6 -> it.setImageResource(R.drawable.ic_pk_duration_last_6)
                7 -> it.setImageResource(R.drawable.ic_pk_duration_last_7)
                8 -> it.setImageResource(R.drawable.ic_pk_duration_last_8)
                9 -> it.setImageResource(R.drawable.ic_pk_duration_last_9)
                10 -> it.setImageResource(R.drawable.ic_pk_duration_last_10)
                else -> it.setImageResource(R.drawable.ic_pk_duration_last_1)
            }
        }
        durationAnim.cancel()
        durationAnim.start()
    }

    /**
     * Subscribes and binds the click listeners again only when a previous subscription exists and
     * was unsubscribed, as after a detach. A null subscription is left alone. The panel then fades
     * in.
     */
    fun show() {
        if (messageSubscription?.isUnsubscribed == true) {
            bindActionClick()
            subscribeMessages()
            findViewById<ImageView>(R.id.pkTip).let {
                it?.setOnClickListener(DialogClickListener(this))
            }
            findViewById<PkBarrageContainerView>(R.id.barrageContainer).let {
                it?.setOnClickListener(EmptyClickListener())
            }
            findViewById<ConstraintLayout>(R.id.container).let {
                it?.setOnClickListener(PlaceholderClickListener())
            }
        }
        alphaAnim.start()
    }

    fun setDefaultOffset(defaultOffset: Int) {
        this.defaultOffset = defaultOffset
    }

    /**
     * Binds the icon and text listeners each time the prompt appears, then starts the pulse.
     */
    private fun showDurationAdd() {
        findViewById<ImageView>(R.id.pkDurationAddIcon)?.setOnClickListener(AudioPkDurationClickListener(this))
        findViewById<TextView>(R.id.pkDurationAdd)?.setOnClickListener(AudioPkDurationTapListener(this))
        durationAddAnim.start()
    }

    /**
     * Rebuilds the layout params of both children on every call. In PK mode the container is
     * 276.6dp tall and the barrage 164dp, otherwise 144dp and 32dp. The barrage container's mode
     * is switched to 1 or 0 to match. It is internal so the click listeners can toggle it.
     */
    internal fun updateLayoutParams(isPk: Boolean) {
        findViewById<ConstraintLayout>(R.id.container)?.let {
            val lp = LayoutParams(LayoutParams.MATCH_PARENT, if (isPk) 276.6f.dpToPx().roundToInt() else 144.dpToPx())
            lp.startToStart = LayoutParams.PARENT_ID
            lp.endToEnd = LayoutParams.PARENT_ID
            lp.topToTop = com.wellara.chorus.R.id.firstBloodSvga
            lp.topMargin = 120.dpToPx()
            lp.leftMargin = 4.5f.dpToPx().roundToInt()
            lp.rightMargin = 4.5f.dpToPx().roundToInt()
            it.layoutParams = lp
        }
        findViewById<PkBarrageContainerView>(R.id.barrageContainer)?.let {
            val lp = LayoutParams(LayoutParams.MATCH_PARENT, if (isPk) 164.dpToPx() else 32.dpToPx())
            lp.startToStart = LayoutParams.PARENT_ID
            lp.endToEnd = LayoutParams.PARENT_ID
            lp.topToTop = LayoutParams.PARENT_ID
            lp.topMargin = 111.5f.dpToPx().roundToInt()
            lp.leftMargin = 1
            lp.rightMargin = 1
            it.layoutParams = lp
        }
        findViewById<PkBarrageContainerView>(R.id.barrageContainer)?.setModel(if (isPk) 1 else 0)
    }

    /**
     * Claims a touch for dragging only when it falls between 120dp below the first child's top and
     * that child's bottom, and only while the container is not expanded. For example, with the
     * child at y 0, 600px tall, and 120dp equal to 360px, a touch at y 400 drags and a touch at y
     * 200 does not.
     */
    override fun shouldHandleTouch(event: MotionEvent?): Boolean {
        if (event != null) {
            val child = getChildAt(0) ?: return false
            if (event.y >= child.y + 120.dpToPx()
                && event.y <= child.y + child.height) {
                return !findViewById<ConstraintLayout>(R.id.container).isSelected()
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Reports the current pixel height of containerRoot as the panel's bottom extent.
     */
    override fun getBottomOffset(): Float {
        return findViewById<ConstraintLayout>(R.id.containerRoot).height.toFloat()
    }
}
