/*
 * Runs a horizontally scrolling barrage lane. addBarrage queues messages and starts a 300 ms
 * main-thread ticker, and on each tick dispatchNext takes one message and either reuses an idle
 * item view from the pool or creates a new one. startAnimation slides the view from the right edge
 * until it is fully off the left edge, using an ObjectAnimator cached per view id. It also records
 * the start time and a spacing delay so the next message waits until this one has cleared its own
 * width. When an animation ends the view returns to the pool; stop drops pending messages and the
 * ticker, while detaching also cancels animators and removes every view.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view.barrage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.pk.model.msg.PkBarrageInfo
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.viewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * pk弹幕显示区域
 *
 * 实现逻辑：
 *
 * 来一条弹幕就直接放进队列，然后定时（每隔 300 毫秒）从队列里面取出后弹出弹幕。
 *
 * 两条弹幕挨得太近会导致挨在一起，所以通过记录每次启动动画的时间来做间隔控制。
 *
 * 弹幕 View 放在消息缓存池中复用。开始动画时从消息缓存池里获取，动画结束后再放回消息缓存池中。
 */
class PkBarrageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 弹幕 View 参数
     */
    private val itemLayoutParams: LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(23)).apply {
            gravity = Gravity.CENTER_VERTICAL
        }

    /**
     * 消息缓存池
     */
    private val viewQueue: Queue<PkBarrageItemView> by lazy {
        ConcurrentLinkedQueue()
    }

    /**
     * 动画缓存池
     */
    private val anims: SparseArray<ObjectAnimator> by lazy { SparseArray() }

    /**
     * 用于缓存接收到弹幕
     */
    private val barrageQueue: ArrayDeque<PkBarrageInfo> by lazy {
        ArrayDeque()
    }

    /**
     * 定时器
     */
    private var subscription: Subscription? = null

    /**
     * 记录上次动画启动的时间戳
     */
    private var lastStartTime: Long = 0L

    /**
     * 记录上次起动和下次启动的间隔
     */
    private var startDelay: Long = 0L

    /**
     * 是否正在轮询弹幕
     */
    private var scheduled = false

    /**
     * 弹幕 View 的实际宽度
     */
    private var itemWidth = 0f

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching releases everything, so a re-attached lane starts empty and restarts its
        // ticker on the next addBarrage.
        this.clearAll()
    }

    /**
     * 添加弹幕
     */
    fun addBarrage(barrage: PkBarrageInfo) {
        // 自己的弹幕插到前面
        if (barrage.uid == UserManager.ins().userId) {
            // Own messages go to the head of the queue, so they are shown on the next free tick
            // ahead of earlier messages from others.
            this.barrageQueue.offerFirst(barrage)
        } else {
            this.barrageQueue.offer(barrage)
        }
        // While the ticker runs, queuing is enough, because each tick drains one message.
        if (scheduled) {
            return
        }
        scheduled = true
        subscription?.unsubscribe()
        subscription = null
        // An initial delay of 0 makes the first tick immediate, then one tick follows every 300 ms
        // on the main thread; the ticker keeps running even when the queue is empty.
        subscription = Observable.interval(0, 300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dispatchNext() }, ErrorHandler)
    }

    /**
     * 分发弹幕数据，弹出来进行显示
     */
    private fun dispatchNext() {

        // 如果启动时间间隔太小了，就忽略这次启动请求
        if (startDelay > 0 && System.currentTimeMillis() - lastStartTime < startDelay + (50..100).random()) {
            return
        }

        // 如果有空闲的缓存控件，直接使用
        val itemView = viewQueue.poll()
        if (itemView != null) {
            val data = barrageQueue.poll()
            if (data != null) {
                startAnimation(data, itemView)
            } else {
                viewQueue.offer(itemView)
            }
            return
        }

        // 否则创建一个
        val data = barrageQueue.poll()
        if (data != null) {
            addItemView(data)
        }
    }

    /**
     * 创建一条弹幕视图，并启动动画
     */
    private fun addItemView(data: PkBarrageInfo) {
        // 最多弹幕数量
        val maxBarrageCount = minOf(7, data.speed * 2 + 1)
        // 如果控件上的弹幕，超过了最大弹幕数量，就不创建了，重新放回队列。
        if (childCount > maxBarrageCount) {
            this.addBarrage(data)
            return
        }

        // 创建弹幕视图
        val itemView = PkBarrageItemView(context).apply {
            // A unique id is needed because anims caches each view's animator under that id.
            id = generateViewId()
            layoutParams = this@PkBarrageView.itemLayoutParams
            findViewById<TextView>(R.id.content).setOnClickListener(
                BarrageClickListener(this)
            )
        }
        this.addView(itemView)
        itemView.bind(data)
        // Kept invisible until the animation start listener shows it, so the view does not appear
        // at its resting layout position.
        itemView.visibility = INVISIBLE
        viewQueue.offer(itemView)
        // Posted so the view has been measured before its width is read for itemWidth and the
        // spacing delay; the view goes into the pool and is polled back out for startAnimation.
        post {
            requestLayout()
            itemWidth = itemView.measuredWidth.toFloat()
            startAnimation(data, viewQueue.poll())
        }
    }

    /**
     * 启动弹幕的动画
     *
     * @param itemView 弹幕 textView 的布局
     */
    private fun startAnimation(data: PkBarrageInfo, itemView: PkBarrageItemView?) {
        if (itemView == null) {
            AppLogger.log("PkBarrageView--onSimple()==》null")
            return
        }
        itemView.isEnabled = true
        itemView.bind(data)

        // 起动间隔
        startDelay = (itemView.measuredWidth / (width.toFloat() / (data.speed * 1000))).toLong()

        // A cached animator is retargeted to end at minus the current measured width; a new one
        // ends at minus itemWidth, runs linearly, gets a listener bound to this view and data, and
        // is cached.
        val anim = anims[itemView.id]?.also {
            it.setDuration(data.speed * 1000L + startDelay)
            it.setTarget(itemView)
            it.setFloatValues(width.toFloat(), -itemView.measuredWidth.toFloat())
        } ?: ObjectAnimator.ofFloat(itemView, "translationX", width.toFloat(), -itemWidth).apply {
            setDuration(data.speed * 1000L + startDelay)
            interpolator = LinearInterpolator()
            repeatCount = 0
            addListener(BarrageAnimatorListener(itemView, data))
            anims.put(itemView.id, this)
        }

        // When detached, the animator is left prepared but is not started, and lastStartTime keeps
        // its old value.
        if (!isAttachedToWindow) {
            return
        }
        lastStartTime = System.currentTimeMillis()
        anim.start()
    }

    /**
     * 清理所有的资源
     */
    private fun clearAll() {
        barrageQueue.clear()
        (0 until anims.size()).forEach {
            anims.valueAt(it)?.removeAllListeners()
            anims.valueAt(it)?.cancel()
        }
        anims.clear()
        viewQueue.clear()
        removeAllViews()
        // Resetting scheduled lets the next addBarrage start a fresh ticker.
        scheduled = false
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * 停止弹幕
     */
    fun stop() {
        // Unlike clearAll, views and running animations are kept; only pending messages and the
        // ticker are dropped.
        barrageQueue.clear()
        scheduled = false
        subscription?.unsubscribe()
        subscription = null
    }

    private object ErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            onError(t)
        }

        // 定时器出错时不做处理
        private fun onError(t: Throwable?) {

        }
    }

    /**
     * 弹幕的点击监听
     */
    private var clickListener: ((PkBarrageInfo)->Unit)? = null

    /**
     * 弹幕的点击事件
     */
    inner class BarrageClickListener(private val itemView: PkBarrageItemView) : View.OnClickListener {
        override fun onClick(view: View) {
            // Rapid repeat clicks are ignored; otherwise the lane's current listener is handed to
            // the item, which invokes it at once with its bound data.
            if (ClickUtils.isFastClick(view)) {
                return
            }
            view.viewLifecycleScope.launch(Dispatchers.Main) {
                itemView.setClickListener(clickListener)
            }
        }
    }

    /**
     * 设置点击事件监听
     */
    fun setClickListener( click:(PkBarrageInfo) -> Unit) {
        clickListener = click
    }

    /**
     * 动画的监听
     */
    inner class BarrageAnimatorListener(private val itemView: PkBarrageItemView?, private val data: PkBarrageInfo) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // After detach the view is not returned to the pool.
            if (itemView == null || !isAttachedToWindow) {
                return
            }
            // 放到消息缓存池中，等待下次使用
            viewQueue.offer(itemView)
            // The view stays hidden until its next animation start shows it again.
            itemView.visibility = View.INVISIBLE

        }

        override fun onAnimationStart(animator: Animator?) {
            super.onAnimationStart(animator)
            itemView?.visibility = View.VISIBLE
        }

        override fun onAnimationCancel(animator: Animator?) {
            super.onAnimationCancel(animator)
            // Cancelling hides the view completely rather than just making it invisible.
            itemView?.visibility = View.GONE
        }
    }
}
