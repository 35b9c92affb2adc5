/*
 * Plays queued emoji entities one at a time: each entity's first animation URL is parsed as SVGA
 * and played once, and then its result image stays on screen for a set number of seconds before
 * the next entity is taken. enqueue adds to a concurrent queue and starts playback only when no
 * animation is running and no result is visible. The SVGA finish callback, parse failures and the
 * delayed runnable in showResult all lead back to playNext, which forms the playback loop. When
 * the queue runs empty, playNext hides everything, and hideLoading drops the queue outright.
 * Game-type results also post a public chat message.
 */
package com.quavatro.cyvozo.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.room.entity.PublicMessage
import com.quavatro.cyvozo.common.collect.Optional
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.chatter.PublicMessageWrapper
import com.quavatro.cyvozo.mechanism.image2.PicLoader
import com.quavatro.cyvozo.render.EmojiEntity
import com.quavatro.cyvozo.render.SvgaCallbackAdapter
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import de.greenrobot.event.EventBus
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ConcurrentLinkedQueue
import rx.functions.Func1

/**
 * 表情展示动画
 */
class EmojiShowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CyvoZoBaseView(context, attrs) {

    private val tag: String = "EmojiShowView"

    private var svgaParser: SVGAParser? = null

    /**
     * Nullable on purpose: hideLoading sets it to null and enqueue recreates it, so a hidden view
     * still accepts new entities.
     */
    private var entityQueue: ConcurrentLinkedQueue<EmojiEntity>? = null

    /**
     * Written on window attach and detach, and read inside posted callbacks and showResult, so
     * that nothing new is shown on a detached view.
     */
    @Volatile
    private var detached = false

    /**
     * Stays set after its playback ends; showResult reads it, so it must be assigned before
     * loadSvga or showResult runs.
     */
    private var currentEntity: EmojiEntity? = null

    /**
     * Animations run a single loop, so this fires once per entity and moves it to the result
     * phase.
     */
    private val callback = object : SvgaCallbackAdapter() {
        override fun onFinished() {
            super.onFinished()
            showResult()
        }
    }

    /**
     * Inflates the layout and creates the parser and queue on construction.
     */
    init {
        onViewHidden()
    }

    /**
     * Each call inflates the layout again and replaces the parser and queue, so any entities
     * already queued are dropped.
     */
    override fun onViewHidden() {
        super.onViewHidden()
        setContentView(R.layout.layout_emoji_show_view)
        initViews()
        svgaParser = SVGAParser(context)
        entityQueue = ConcurrentLinkedQueue()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
    }

    override fun onDetachedFromWindow() {
        detached = true
        super.onDetachedFromWindow()
    }

    private fun initViews() {
        findViewById<SVGAImageView>(R.id.emoji_svga).visibility = View.GONE
        findViewById<SVGAImageView>(R.id.emoji_svga).callback = callback
        findViewById<SafetySimpleDraweeView>(R.id.emoji_result).visibility = View.GONE
    }

    /**
     * 对外提供添加Emoji实体方法
     */
    fun enqueue(entity: EmojiEntity) {
        if (entityQueue == null) entityQueue = ConcurrentLinkedQueue()
        entityQueue?.offer(entity)

        // While an animation runs, its finish callback continues the queue, so nothing more is
        // needed here.
        if (findViewById<SVGAImageView>(R.id.emoji_svga).isAnimating()) return

        // A visible result means a delayed playNext is already pending, and it will pick up this
        // entity.
        if (findViewById<SafetySimpleDraweeView>(R.id.emoji_result).visibility != View.VISIBLE)
            playNext()

        //不做处理，播放动画时会自动处理下一条
    }

    /**
     * Once the queue is null, hasQueuedEntities returns false, so a pending playNext hides the
     * view instead of playing.
     */
    fun hideLoading() {
        entityQueue?.clear()
        entityQueue = null
        hideAll()
    }

    private fun hideAll() {
        findViewById<SVGAImageView>(R.id.emoji_svga)?.visibility = View.GONE
        findViewById<SVGAImageView>(R.id.emoji_svga)?.stopAnimation()

        findViewById<SafetySimpleDraweeView>(R.id.emoji_result)?.visibility = View.GONE
        findViewById<SafetySimpleDraweeView>(R.id.emoji_result).tag = ""

        visibility = View.GONE
    }

    private fun playNext() {
        // Guards against starting a second animation over one that is still running.
        if (findViewById<SVGAImageView>(R.id.emoji_svga).isAnimating())
            return

        if (!hasQueuedEntities()) {
            hideAll()
            return
        }

        visibility = View.VISIBLE
        // Clears the previous entity's result before the next animation starts.
        findViewById<SafetySimpleDraweeView>(R.id.emoji_result)?.visibility = View.GONE
        findViewById<SafetySimpleDraweeView>(R.id.emoji_result).tag = ""

        entityQueue?.poll()?.let {
            //动画
            currentEntity = it

            // For example, an entity whose res is null gives an empty Optional, and so does an
            // empty animation list through getOrNull(0); either case goes straight to showResult.
            val svgUrl: Optional<List<EmojiEntity.ResourceBea.AnimBean?>> = Optional.ofNullable(it)
                    .map(EntityResSelector)
                    .map(AnimListSelector)

            //检查动画是否为空
            if (!svgUrl.isPresent || svgUrl.get().getOrNull(0) == null) {
                //直接显示结果
                showResult()
            } else {
                loadSvga(svgUrl.get()[0]?.url)
            }
        }
    }

    private fun hasQueuedEntities(): Boolean {
        return entityQueue?.isNotEmpty() ?: false
    }

    /**
     * 加载并播放svga动画
     */
    private fun loadSvga(url: String?) {
        if (!TextUtils.isEmpty(url) && svgaParser != null) {
            val parseCompletion: SVGAParser.ParseCompletion = object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // The parser may complete off the main thread, so UI work is posted to the
                    // view's handler. With no handler, nothing runs and the queue stalls until the
                    // next enqueue.
                    handler?.post {
                        // Skips the animation if the view was detached during parsing.
                        if (!detached &&
                                (findViewById<SVGAImageView>(R.id.emoji_svga)?.parent != null)) {
                            val drawable = SVGADrawable(videoItem)
                            findViewById<SVGAImageView>(R.id.emoji_svga).visibility = View.VISIBLE
                            findViewById<SVGAImageView>(R.id.emoji_svga).setImageDrawable(drawable)
                            findViewById<SVGAImageView>(R.id.emoji_svga).setLoops(1)
                            findViewById<SVGAImageView>(R.id.emoji_svga).startAnimation()
                        }
                    }
                }

                override fun onError() {
                    // On failure the result is still shown, so the queue keeps moving.
                    handler?.post { showResult() }
                    AppLogger.e("UnionUserHeadView, 加载播放svga动画失败！")
                }
            }
            try {
                // The URL constructor throws MalformedURLException for a bad string, and that case
                // also falls back to the result.
                svgaParser?.parse(URL(url), parseCompletion)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                showResult()
            }
        } else {
            //动画URL为空，直接显示结果
            showResult()
        }
    }

    private fun showResult() {
        // Empty when there is no current entity, no res, or no result.
        val resultRes: Optional<EmojiEntity.ResourceBea.ResultBean> = Optional.ofNullable(currentEntity).map(EntityResSelectorAlt).map(ResResultSelector)

        if (resultRes.isPresent && !detached) { //显示结果
            findViewById<SafetySimpleDraweeView>(R.id.emoji_result).visibility = View.VISIBLE

            // The 75 by 75 dp result image is loaded only for a positive duration, but the view is
            // made visible either way.
            if (resultRes.get().duration > 0) {
                PicLoader.loadPicDp(resultRes.get().url, findViewById<SafetySimpleDraweeView>(R.id.emoji_result), 0, 75, 75)
            }

            if (handler != null) {
                // Duration is in seconds; for example, 3 becomes 3000 ms before playNext hides
                // this result and takes the next entity.
                val duration: Long = resultRes.get().duration.toLong() * 1000
                postDelayed(InvokeRunnable {
                    playNext()
                }, duration)
            }
        } else {  //继续播放下一个
            // With no result, or once detached, the next entity is posted right away so it runs
            // after this call returns.
            if (handler != null)
                post(InvokeRunnable {
                    playNext()
                })
        }

        // A message is built only when a result exists and its e_type equals "game".
        val desc = Optional.ofNullable(currentEntity)
                .filter(HasResultPredicate)
                .filter(IsGamePredicate)
                .map(EntityDescSelector)

        desc.ifPresent {
            val msg = PublicMessage(currentEntity?.liveId)
            msg.content = it?.content
            if (currentEntity?.from != null) msg.fromUser = currentEntity?.from?.mapUserModel()
            msg.type = 66
            msg.emoji = it?.img

            // The same message is sent both as an EventBus event and to ClubManager.
            EventBus.getDefault().post(PublicMessageWrapper(msg))
            ClubManager.getInstance().addMessage(msg)
        }
    }
}

/**
 * Rx Func1 adapters that let the Optional chains in playNext and showResult walk the nullable
 * entity fields.
 */
private object EntityResSelector : Func1<EmojiEntity?, EmojiEntity.ResourceBea?> {
    override fun call(t: EmojiEntity?): EmojiEntity.ResourceBea? {
        return t?.res
    }
}

private object AnimListSelector : Func1<EmojiEntity.ResourceBea?, List<EmojiEntity.ResourceBea.AnimBean>?> {
    override fun call(t: EmojiEntity.ResourceBea?): List<EmojiEntity.ResourceBea.AnimBean>? {
        return t?.animation
    }
}

private object HasResultPredicate : Func1<EmojiEntity?, Boolean> {
    override fun call(t: EmojiEntity?): Boolean {
        return t?.res?.result != null
    }
}

private object IsGamePredicate : Func1<EmojiEntity?, Boolean> {
    override fun call(t: EmojiEntity?): Boolean {
        return TextUtils.equals(t?.res?.result?.e_type, "game")
    }
}

private object EntityDescSelector : Func1<EmojiEntity?, EmojiEntity.DescBean?> {
    override fun call(t: EmojiEntity?): EmojiEntity.DescBean? {
        return t?.desc
    }
}

private object EntityResSelectorAlt : Func1<EmojiEntity?, EmojiEntity.ResourceBea?> {
    override fun call(t: EmojiEntity?): EmojiEntity.ResourceBea? {
        return t?.res
    }
}

private object ResResultSelector : Func1<EmojiEntity.ResourceBea?, EmojiEntity.ResourceBea.ResultBean?> {
    override fun call(t: EmojiEntity.ResourceBea?): EmojiEntity.ResourceBea.ResultBean? {
        return t?.result
    }
}

/**
 * Wraps a Kotlin lambda as a Runnable for post and postDelayed.
 */
private class InvokeRunnable(private val action: ()->Unit) : Runnable {
    override fun run() {
        action()
    }
}
