/*
 * Flies gift icons across a voice room when a gift message arrives. The message is filtered, its
 * icon URL is taken from a per-gift cache or fetched from the resource repository, and a pooled
 * icon view then flies from a start point to the receiving user's seat. All positions come from
 * Space views in the inflated layout and are measured once after layout. Lifecycle-bound LiveData
 * observers keep the seat list, the current gift page and the on/off switch up to date. Eight icon
 * views move through a queue, so no more than eight animations run at once, and detaching clears
 * all state and cancels the animators.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.legacy.widget.Space
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.cyvozo.gift.common.GiftMessage
import com.cyvozo.gift.giftwall.CurrentPageHolder
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.resource.GiftResourceModel
import com.cyvozo.gift.resource.ResourceRepository
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper
import com.quavatro.cyvozo.business.audio.AudioLinkStore
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo
import com.quavatro.cyvozo.business.audio.union.BezierPointEvaluator
import com.quavatro.cyvozo.business.audio.union.MoveAutoScaleDraweeView
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.DefaultSubscriber
import com.quavatro.cyvozo.utils.dpToPx
import java.util.concurrent.ConcurrentLinkedQueue
import rx.android.schedulers.AndroidSchedulers

class ContinueGiftEffectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    /**
     * Start point for gifts sent by other users. computeSpacePoints sets it to the middle of the
     * screen, so it stays null until the first layout pass.
     */
    private var screenCenter: PointF? = null
    /**
     * Start point for the current user's own gifts when no gift-wall position matches: 74 dp in
     * from the bottom-right corner of the screen.
     */
    private var cornerPoint: PointF? = null

    /**
     * Last gift the current user sent; getGiftPoint reads its id and its "section:index" location.
     */
    private var lastGift: GiftModel? = null

    /**
     * Gift-wall page now shown, kept in sync by CurrentPageHolder.pageLiveData; getGiftPoint
     * compares it with the section in the gift location.
     */
    private var currentSection = 0

    /**
     * Current seat list, replaced as a whole by setLinkInfos; getUserPoint searches it by user id.
     */
    private val linkInfos = ArrayList<AudioLinkInfo>()
    /**
     * Pool of idle icon views: polled when an animation starts and offered back in onAnimationEnd.
     * An empty pool makes showGiftAnimation drop the gift.
     */
    private val idleIcons = ConcurrentLinkedQueue<MoveAutoScaleDraweeView>()
    /**
     * Receiver user id mapped to the wall-clock millis of their last shown gift, used by
     * canShowGift to throttle.
     */
    private val lastShowTimes = SparseArray<Long>()
    /**
     * Seat slot index 0..7 mapped to window coordinates from the space0..space7 views.
     */
    private val slotPoints = SparseArray<PointF>()
    /**
     * Gift-wall position 0..7 mapped to window coordinates from the giftSpace0..giftSpace7 views.
     */
    private val giftSpacePoints = SparseArray<PointF>()
    /**
     * Cache from user id to seat point; setLinkInfos empties it whenever the seat list changes.
     */
    private val userPoints = SparseArray<PointF>()
    /**
     * One animator per icon view id, built on first use and reused afterwards, so its listener is
     * attached only once.
     */
    private val animators = SparseArray<ObjectAnimator>()
    /**
     * Gift id mapped to icon URL; only gifts that passed the status and aid checks in loadGiftIcon
     * are stored.
     */
    private val giftIcons by lazy { SparseArray<String>() }
    /**
     * Starts from the stored preference and is then overwritten by every AudioLinkStore.linkStatus
     * emission.
     */
    private var giftSwitchEnabled = true

    init {
        initView()
        giftSwitchEnabled = getGiftSwitchStatus()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A detach empties the icon pool and the points; a later attach fills them again.
        if (idleIcons.isEmpty()) {
            // On a first attach the pool is already full from initView and this block is skipped;
            // it runs only after a detach has cleared the pool.
            listOf(R.id.giftAnimIcon0, R.id.giftAnimIcon1, R.id.giftAnimIcon2, R.id.giftAnimIcon3, R.id.giftAnimIcon4,
                R.id.giftAnimIcon5, R.id.giftAnimIcon6, R.id.giftAnimIcon7).forEach { idleIcons.offer(findViewById(it)) }
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on its first call so the points are measured once per fill, not on
                    // every later layout.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    computeSpacePoints()
                }
            })
        }
        // The observers are tied to the view-tree owner's lifecycle. Without an owner, the seat
        // list, page and switch are never updated.
        findViewTreeLifecycleOwner()?.run {
            CurrentPageHolder.pageLiveData.observe(this, Observer { currentSection = it })
            AudioLinkStore.linkStatus.observe(this, Observer { giftSwitchEnabled = it })
            AudioLinkStore.audioLinks.observe(this, Observer { setLinkInfos(it) })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        linkInfos.clear()
        idleIcons.clear()
        lastShowTimes.clear()
        slotPoints.clear()
        giftSpacePoints.clear()
        userPoints.clear()

        // Listeners are removed before cancel because cancel ends the animation and would run
        // onAnimationEnd, offering views back into the pool that was just cleared.
        for (i in 0 until animators.size()) {
            animators.valueAt(i)?.removeAllListeners()
            animators.valueAt(i)?.cancel()
        }
        animators.clear()
        removeCallbacks(hideRunnable)
        giftIcons.clear()
    }

    /**
     * Inflates the layout into this view, fills the pool with the eight icon views, and queues one
     * point measurement for the first layout pass.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_continue_gift_effect_view, this, true)
        setBackgroundColor(Color.TRANSPARENT)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                computeSpacePoints()
            }
        })
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon0))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon1))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon2))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon3))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon4))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon5))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon6))
        idleIcons.offer(findViewById<MoveAutoScaleDraweeView>(R.id.giftAnimIcon7))
    }


    /**
     * Entry point for gift messages. A message is dropped when the switch is off, it is null, it
     * belongs to another live id, its type is not 1, it has no receiver, or the throttle rejects
     * it.
     */
    fun onGiftReceived(liveId: String, h: GiftMessage?) {
        if (!giftSwitchEnabled) {
            return
        }
        if (h == null || ClubManagerInstance.getInstance().liveId != liveId || h.type != 1 || h.toUser == null) {
            return
        }
        if (!canShowGift(h.toUser.id)) {
            return
        }
        h.run {
            loadGiftIcon(this)
        }
    }

    /**
     * A cache hit goes straight to the animation. Otherwise the resource is fetched, delivered on
     * the main thread, and animated only if the message status is 0 and the resource aid is 5; the
     * icon is then cached for the next message with this gift id.
     */
    private fun loadGiftIcon(h: GiftMessage) {
        val icon = giftIcons[h.id]
        if (icon != null) {
            showGiftAnimation(h, icon)
            return
        }
        ResourceRepository.getInstance().fetchGiftResource(
            h.resId
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { giftResourceModel ->
                if (h.status == 0 && isSpecialGift(giftResourceModel)) {
                    giftIcons.put(h.id, giftResourceModel.pic)
                    showGiftAnimation(h, giftResourceModel.pic)
                }
            }
            .subscribe(DefaultSubscriber("Commercial queue manager --> onGiftReceived"))
    }

    /**
     * Also returns early when the pool is empty, so gifts that arrive while eight icons are flying
     * are dropped, not queued.
     */
    private fun showGiftAnimation(h: GiftMessage, pic: String) {
        val sendUser = h.fromUser
        val receiver = h.toUser
        if (sendUser == null || receiver == null || TextUtils.isEmpty(pic)) {
            return
        }
        if (idleIcons.isEmpty()) {
            return
        }
        // The show time is recorded before the points are resolved, so it counts toward the
        // throttle even if no animation ends up starting.
        lastShowTimes.put(receiver.id, System.currentTimeMillis())

        // getGiftPoint parses numbers from the gift location, and a non-numeric part throws; the
        // catch logs it and skips this animation.
        try {
            // 动画起点：自己送的礼物取礼物位置，否则取屏幕中心
            val target = if (sendUser.id == UserManager.ins().currentUserId) {
                getGiftPoint(h.id)
            } else {
                screenCenter
            }

            if (target != null) {
                // 终点：收礼用户所在麦位
                val end = userPoints[receiver.id] ?: getUserPoint(receiver.id)
                if (end != null) {
                    // The point passed to the evaluator shares the seat's x and sits at half the
                    // screen height; the animated property goes from target to end.
                    val start = PointF().apply {
                        x = end.x
                        y = (DensityUtil.getScreenHeight(context)) / 2f
                    }
                    setVisibility(View.VISIBLE)
                    animateIcon(idleIcons.poll(), pic, start, target, end)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the image only when the URL differs from the one recorded in the view's tag, then
     * reuses this view's animator or builds one.
     */
    private fun animateIcon(
        view: MoveAutoScaleDraweeView?, pic: String, start: PointF, target: PointF?, end: PointF?
    ) {
        view ?: return
        if (view.tag != pic) {
            view.setImageURI(pic)
            view.tag = pic
        }
        val anim = animators[view.id]
        if (anim != null) {
            // A reused animator gets a new evaluator and new endpoints, and keeps the listener
            // attached when it was built.
            anim.target = view
            anim.setEvaluator(BezierPointEvaluator(start))
            anim.setObjectValues(target, end)
            anim.start()
            return
        }

        val newAnim = ObjectAnimator.ofObject(
            view, "mPointF", BezierPointEvaluator(start), target, end
        )
        newAnim.duration = 1000
        newAnim.interpolator = AccelerateDecelerateInterpolator()
        newAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.setVisibility(View.GONE)
                idleIcons.offer(view)
            }

            // Each start pushes the container's hide back by 2000 ms. With 1000 ms flights, the
            // container stays visible until 2 s after the latest start.
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                view.setVisibility(View.VISIBLE)
                removeCallbacks(hideRunnable)
                postDelayed(hideRunnable, 2000)
            }
        })
        animators.put(view.id, newAnim)
        newAnim.start()
    }


    /**
     * Only resources whose aid is 5 qualify; a null resource never does.
     */
    private fun isSpecialGift(giftResourceModel: GiftResourceModel<*>?): Boolean {
        return giftResourceModel != null && giftResourceModel.aid == 5
    }

    /**
     * Throttles per receiver with a 250 ms window. For example, a last show at 1000 ms and a new
     * gift at 1200 ms gives 200 ≤ 250, so it returns false; at 1300 ms the gap is 300 and it
     * returns true.
     */
    private fun canShowGift(receivedUserId: Int): Boolean {
        if (lastShowTimes.size() == 0) {
            return true
        }
        val lastTime = lastShowTimes[receivedUserId]
        if (lastTime != null && System.currentTimeMillis() - lastTime <= 250) {
            return false
        }
        return true
    }

    /**
     * The offset is a quarter of space0's width and height and is added to every slot. For
     * example, space0 at (100, 200) with size 80×80 gives slot 0 the point (120, 220).
     */
    private fun computeSpacePoints() {
        val location = IntArray(2)
        findViewById<Space>(R.id.space0).getLocationInWindow(location)
        val widthX2 = findViewById<Space>(R.id.space0).width
        val heightX2 = findViewById<Space>(R.id.space0).height
        val width = widthX2 / 4
        val height = heightX2 / 4
        slotPoints.put(0, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space1).getLocationInWindow(location)
        slotPoints.put(1, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space2).getLocationInWindow(location)
        slotPoints.put(2, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space3).getLocationInWindow(location)
        slotPoints.put(3, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space4).getLocationInWindow(location)
        slotPoints.put(4, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space5).getLocationInWindow(location)
        slotPoints.put(5, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space6).getLocationInWindow(location)
        slotPoints.put(6, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.space7).getLocationInWindow(location)
        slotPoints.put(7, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace0).getLocationInWindow(location)
        giftSpacePoints.put(0, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace1).getLocationInWindow(location)
        giftSpacePoints.put(1, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace2).getLocationInWindow(location)
        giftSpacePoints.put(2, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace3).getLocationInWindow(location)
        giftSpacePoints.put(3, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace4).getLocationInWindow(location)
        giftSpacePoints.put(4, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace5).getLocationInWindow(location)
        giftSpacePoints.put(5, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace6).getLocationInWindow(location)
        giftSpacePoints.put(6, PointF(location[0].toFloat() + width, location[1].toFloat() + height))
        findViewById<Space>(R.id.giftSpace7).getLocationInWindow(location)
        giftSpacePoints.put(7, PointF(location[0].toFloat(), location[1].toFloat()))
        screenCenter =
            (PointF(DensityUtil.getScreenWidth(context) / 2f, DensityUtil.getScreenHeight(context) / 2f))
        cornerPoint =
            PointF(DensityUtil.getScreenWidth(context) - dpToPx(74f), DensityUtil.getScreenHeight(context) - dpToPx(74f))
        // The container stays hidden until an animation makes it visible.
        setVisibility(View.GONE)
    }

    /**
     * Seat number dis_slt is one-based, and values ≤ 0 map to slot 0: dis_slt 3 gives slot 2. The
     * result is cached in userPoints, and a user not found in the seat list falls back to slot 0.
     */
    private fun getUserPoint(userId: Int): PointF? {
        linkInfos.firstOrNull {
            it.u?.id == userId
        }?.run {
            val index = if (dis_slt <= 0) 0 else dis_slt - 1
            val point = slotPoints[index]
            userPoints.put(userId, point)
            if (point != null) {
                return point
            }
        }
        return slotPoints[0]
    }

    /**
     * Both branches empty the throttle times and the cached seat points, because the old
     * user-to-seat mapping may no longer hold.
     */
    private fun setLinkInfos(value: List<AudioLinkInfo>?) {
        if (CollectionUtils.isEmpty(value)) {
            this.linkInfos.clear()
            this.lastShowTimes.clear()
            this.userPoints.clear()
        } else {
            this.linkInfos.clear()
            this.lastShowTimes.clear()
            this.userPoints.clear()
            if (value != null) {
                this.linkInfos.addAll(value)
            }
        }
    }

    /**
     * Records the current user's last sent gift for use as the start point of its own animation.
     */
    fun setLastGift(gift: GiftModel) {
        this.lastGift = gift
        AppLogger.log("UnionContainerView.onUserSendLastGift()-gift=" + GsonUtils.toJson(gift))
    }

    /**
     * The location has the form "section:index". For example, "1:3" with currentSection 1 returns
     * giftSpacePoints[3]. Another section, an index outside 0..size-1, a different gift id or a
     * location without ':' all give cornerPoint.
     */
    private fun getGiftPoint(giftId: Int): PointF? {
        lastGift?.run {
            if (id == giftId && location.isNotBlank() && location.contains(":")) {
                val split = location.split(":")
                val section = split[0].toInt()
                val point = split[1].toInt()
                val result = if (point in 0..(giftSpacePoints.size() - 1) && (section == currentSection)) {
                    giftSpacePoints[point]
                } else {
                    cornerPoint
                }
                if (result != null) {
                    return result
                }
            }
        }
        return cornerPoint
    }

    private fun getGiftSwitchStatus(): Boolean {
        return PreferenceHelper.getBoolean("sp_key_gift_switch", true).get()
    }

    /**
     * Hides the whole container; posted from onAnimationStart and removed again on detach.
     */
    private val hideRunnable = Runnable {
        setVisibility(View.GONE)
    }
}
