/*
 * Shows a red-packet badge in a live room, driven by repeated calls to updateRedPacket. Each call
 * hides or shows the badge from the count and sets the count and sort labels. When the packet id
 * changes, it restarts a countdown to the grab time and the SVGA animation. The animation file is
 * parsed once per attachment; a Main-thread coroutine then fetches the portrait through Fresco and
 * injects it into the animation. Clicking opens the prepare dialog with mLiveId, so setLiveId must
 * run before the first click, and detaching resets all state.
 */
package com.quavatro.cyvozo.business.room.redpacket.view

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.image2.ImageHelper
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The fourth constructor argument is passed as the default style resource, so
 * RedPacketNoticeViewStyle applies even when no theme attribute supplies one.
 */
class RedPacketNoticeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, R.style.RedPacketNoticeViewStyle) {

    // 直播 ID
    private lateinit var mLiveId: String

    // 当前红包 ID
    private var currentPacketId: String = ""

    // 已解析的 SVGA 动画
    private var videoEntity: SVGAVideoEntity? = null
    /**
     * Becomes true only after a successful parse and is reset on detach, so the asset is parsed
     * again after reattaching.
     */
    private var svgaLoaded = false
    private val svgaParser: SVGAParser = SVGAParser(context)

    init {
        // The children are inflated straight into this layout, which is why every findViewById
        // call below resolves against this view.
        inflate(context, R.layout.view_red_packet_notice, this)
    }

    fun setLiveId(liveId: String) {
        mLiveId = liveId
    }

    // 红包数量、ID、头像、开抢时间（秒）、是否已领取、排序
    fun updateRedPacket(
        count: Int,
        packetId: String,
        portraitUrl: String,
        endTime: Long,
        opened: Boolean,
        sort: Int
    ) {
        // This compares against the previous id before it is overwritten at the end, so a new
        // packet stops the old animation and countdown; the same id keeps them running.
        if (!TextUtils.equals(currentPacketId, packetId)) {
            findViewById<SVGAImageView>(R.id.red_packet_svga_view).stopAnimation()
            countDownTimer?.cancel()
        }
        // Clearing the id here means the next positive count is treated as a new packet and
        // restarts the countdown and animation.
        if (count <= 0) {
            visibility = GONE
            currentPacketId = ""
            this.setOnClickListener(null)
            return
        }
        this.setOnClickListener(clickListener)

        visibility = VISIBLE
        if (count < 2) {
            findViewById<TextView>(R.id.red_packet_count).visibility = GONE
        } else {
            findViewById<TextView>(R.id.red_packet_count).visibility = VISIBLE
            findViewById<TextView>(R.id.red_packet_count).text = formatCount(count)
        }

        // Only a changed id starts the countdown and animation; repeated updates for the same
        // packet only refresh the labels and the opened state.
        if (!TextUtils.equals(currentPacketId, packetId)) {
            startAnimation(endTime, portraitUrl, opened)
        }

        // Opened packets rest on the first frame; the later asynchronous stepToPercentage also
        // passes false, because needInvalid is false when opened.
        if (opened) {
            findViewById<SVGAImageView>(R.id.red_packet_svga_view).stepToPercentage(0.0, false)
            // 取消倒计时
            countDownTimer?.cancel()
            // 设置状态文字为 "已领取"
            findViewById<TextView>(R.id.state_text).text = "已领取"
        }

        if (sort > 1) {
            findViewById<TextView>(R.id.sort_text).visibility = VISIBLE
            findViewById<TextView>(R.id.sort_text).text = "排序:$sort"
        } else {
            findViewById<TextView>(R.id.sort_text).visibility = GONE
        }

        // 更新 ID
        currentPacketId = packetId
    }

    private fun formatCount(count: Int): String {
        // For example, 150 shows "99+" and 5 shows "5".
        return if (count > 99) "99+" else count.toString()
    }

    // 计时器
    private var countDownTimer: CountDownTimer? = null

    private fun startAnimation(
        endTime: Long,
        portraitUrl: String,
        opened: Boolean
    ) {
        // endTime is in seconds. The packet counts as already grabbable when that time has passed
        // and it is not opened; then no timer runs and the animation plays at once.
        val needInvalid = endTime <= System.currentTimeMillis() / 1000 && !opened
        if (!needInvalid) {
            // For example, endTime 1000 s with now at 995500 ms gives 4500 ms; the timer ticks
            // about once a second, then sets "开抢" and starts the animation.
            val leftTime = (endTime * 1000) - System.currentTimeMillis()
            countDownTimer = CallbackCountDownTimer(leftTime, 1000L, {
                findViewById<TextView>(R.id.state_text).text = "开抢"
                findViewById<SVGAImageView>(R.id.red_packet_svga_view)?.startAnimation()
            }, {
                findViewById<TextView>(R.id.state_text).text = formatRemaining(it)
            })
            countDownTimer?.start()
        } else {
            findViewById<TextView>(R.id.state_text).text = "开抢"
        }
        loadAndPlayAnimation(portraitUrl, needInvalid)
    }

    private fun loadAndPlayAnimation(portraitUrl: String, needInvalid: Boolean) {
        if (!svgaLoaded) {
            // On failure the error is only logged and videoEntity stays null, so
            // setDynamicSVGAEntity does nothing while the countdown text still runs.
            svgaParser.parse("red_packet/red_packet_notice.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svgaLoaded = true
                    videoEntity = videoItem
                    setDynamicSVGAEntity(portraitUrl, needInvalid)
                }

                override fun onError() {
                    AppLogger.e("加载红包动画失败～")
                }

            })
        } else {
            setDynamicSVGAEntity(portraitUrl, needInvalid)
        }
    }

    private var animationJob: Job? = null

    /**
     * Cancelling the previous job keeps a slow portrait load for an older packet from replacing
     * the newer drawable. Running on Main keeps the view calls on the UI thread.
     */
    private fun setDynamicSVGAEntity(portraitUrl: String, andPlay: Boolean) {
        videoEntity?.let { entity ->
            animationJob?.cancel()
            animationJob = GlobalScope.launch(Dispatchers.Main) {
                val bitmap = loadPortraitBitmap(portraitUrl)
                val drawable = if (bitmap != null) {
                    val dynamicEntity = SVGADynamicEntity().apply {
                        // The bitmap replaces the image keyed "touxiang" in the SVGA file; without
                        // a bitmap the file's own image is shown.
                        setDynamicImage(bitmap, "touxiang")
                    }
                    SVGADrawable(entity, dynamicEntity)
                } else {
                    SVGADrawable(entity)
                }
                findViewById<SVGAImageView>(R.id.red_packet_svga_view).setImageDrawable(drawable)
                // The animation always rewinds to the first frame, and it plays only when andPlay
                // is true.
                findViewById<SVGAImageView>(R.id.red_packet_svga_view).stepToPercentage(0.0, andPlay)
            }
        }
    }

    /**
     * 从URL异步加载头像Bitmap，URL为空或失败时返回null
     */
    internal suspend fun loadPortraitBitmap(url: String?): Bitmap? {
        // A null or empty url skips the request, so the animation is built without a portrait.
        if (url.isNullOrEmpty()) {
            return null
        }
        return suspendCancellableCoroutine {
            // The request asks for a square scaled image of 21 dp; on a density-3 screen that is
            // 63 px.
            val size = SizeUtils.dp2px(21f)
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(
                    ImageHelper.getScaledUrl(url, size, size)
                )
            )
                .setRotationOptions(RotationOptions.autoRotate())
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build()

            val imagePipeline = Fresco.getImagePipeline()
            val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)

            // The caller-thread executor delivers callbacks on whatever thread the pipeline
            // finishes on, and the subscriber resumes the coroutine from there.
            dataSource.subscribe(
                AvatarBitmapSubscriber(it),
                CallerThreadExecutor.getInstance()
            )
        }
    }

    /**
     * Clearing svgaLoaded and videoEntity forces a fresh parse after reattaching. Clearing the id
     * makes the next update count as a new packet.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentPacketId = ""
        svgaLoaded = false
        countDownTimer?.cancel()
        countDownTimer = null
        animationJob?.cancel()
        animationJob = null
        videoEntity = null
    }

    private val clickListener = OnClickListener {
        // Rapid repeat clicks are dropped before the dialog request.
        if (ClickUtils.isFastClick(it)) return@OnClickListener
        RedPacketManager.showPrepareRedPacketDialog(context, mLiveId, currentPacketId)
    }

    private fun formatRemaining(ms: Long): String {
        // For example, 125500 ms gives 125 s, so m is 2 and s is (125500 − 120000) / 1000 = 5,
        // which formats as "02:05".
        val seconds = ms / 1000
        val m = seconds / 60
        val s = (ms - m * 60 * 1000) / 1000
        return String.format("%02d:%02d", m, s)
    }

    private class CallbackCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val onFinishCallback: () -> Unit,
        private val onTickCallback: (Long) -> Unit
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            onFinishCallback()
        }

        override fun onTick(millisUntilFinished: Long) {
            onTickCallback(millisUntilFinished)
        }
    }

    /**
     * 头像加载订阅者
     */
    private class AvatarBitmapSubscriber(
        private val continuation: CancellableContinuation<Bitmap?>
    ) : BaseBitmapDataSubscriber() {
        /**
         * Fresco guarantees the bitmap only inside this callback, so a copy is handed to the
         * coroutine.
         */
        override fun onNewResultImpl(bitmap: Bitmap?) {
            if (bitmap != null) {
                continuation.resume(bitmap.copy(bitmap.config, bitmap.isMutable))
            } else {
                continuation.resume(null)
            }
        }

        /**
         * A failure resumes with null instead of an exception, so the caller falls back to the
         * animation without a portrait.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            continuation.resume(null)
        }
    }
}
