/*
 * Builds the styled text of a room chat message in a TextView: leading icons, a colored prefix,
 * separator and suffix, trailing icons, then per-substring colors and tappable router spans.
 * showMessage loads the level and verify icons through Fresco on the main dispatcher and then
 * calls applySpans. It first cancels any earlier load registered for the same view, so a reused
 * view shows only its latest message. Below API 21 the text is applied without icons.
 */
package com.quavatro.cyvozo.mechanism.chatter

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.groupchat.utils.RouterSpan
import com.quavatro.cyvozo.business.room.entity.ActionModel
import com.quavatro.cyvozo.business.room.entity.HighLightModel
import com.quavatro.cyvozo.business.room.entity.PublicMessage
import com.blankj.utilcode.util.SpanUtils
import com.quavatro.cyvozo.mechanism.user.resource.UserResManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.WeakHashMap

object RoomChatterSpanUtil {

    /**
     * Five dp in pixels, computed once when the object is first used, so the app context must be
     * available by then.
     */
    private var spacing: Int = DensityUtil.dpToPx(ContextUtils.getAppContext(), 5F)

    /**
     * The pending icon load for each view, so a newer message replaces the older one.
     */
    private val jobs = WeakHashMap<TextView, Job>()

    /**
     * Empty strings and null bitmaps are skipped. Models with isPre set go before the text, the
     * others after it, and sepStr takes preStrColor.
     */
    fun applySpans(
            view: TextView?,
            preStr: String,
            preStrColor: Int,
            sepStr: String,
            sufStr: String,
            sufStrColor: Int,
            mBitmaps: List<ChatterBitmapModel>?,
            highLight: HighLightModel? = null,
            action: ActionModel? = null) {
        val sb = SpanUtils
                .with(view)

        mBitmaps?.run bitmaps@{
            this@bitmaps.forEach { bit ->
                bit.run {
                    val bitmap = this.bitmap
                    if (bit.isPre && bitmap != null) sb.appendImage(bitmap, 2).appendSpace(spacing)
                }
            }
        }

        if (!TextUtils.isEmpty(preStr))
            sb.append(preStr).setForegroundColor(preStrColor)

        if (!TextUtils.isEmpty(sepStr))
            sb.append(sepStr).setForegroundColor(preStrColor)

        if (!TextUtils.isEmpty(sufStr))
            sb.append(sufStr).setForegroundColor(sufStrColor)

        mBitmaps?.run bitmaps@{
            this@bitmaps.forEach { bit ->
                bit.run {
                    val bitmap = this.bitmap
                    if (!bit.isPre && bitmap != null) sb.appendSpace(spacing).appendImage(bitmap, 2)
                }
            }
        }

        val spanString = (sb.create())

        highLight?.run h@{
            val contents = this.content
            contents?.forEachIndexed { index, content ->
                var color = this@h.colors[index]
                if (TextUtils.isEmpty(color)) return@forEachIndexed

                if (TextUtils.isEmpty(content)) return@forEachIndexed
                if (!spanString.contains(content)) return@forEachIndexed
                // Only the first occurrence is styled, e.g. content "abc" found at index 4 gets a
                // span over 4..7.
                val start = spanString.indexOf(content)
                val end = start + content.length
                // Color.parseColor requires a leading '#', so "ff0000" becomes "#ff0000"; it
                // throws IllegalArgumentException on an unknown format.
                if (!color.contains("#")) color = "#$color"
                val colorSpan = ForegroundColorSpan(Color.parseColor(color))
                spanString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }

        action?.run h@{
            val contents = this.contents
            contents?.forEachIndexed { index, content ->
                val action = this@h.actions[index]
                if (TextUtils.isEmpty(action)) return@forEachIndexed

                if (TextUtils.isEmpty(content)) return@forEachIndexed
                if (!spanString.contains(content)) return@forEachIndexed
                val start = spanString.indexOf(content)
                val end = start + content.length
                // Without LinkMovementMethod, taps would never reach the RouterSpan; it is set
                // only when at least one action span is added.
                view?.movementMethod = LinkMovementMethod.getInstance()
                val routerSpan = RouterSpan(action)
                spanString.setSpan(routerSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }

        // Set last, so the view receives the text with every span already attached.
        view?.text = spanString
    }

    fun showMessage(view: TextView?, message: PublicMessage, preStr: String, preStrColor: Int, sepStr: String, sufStr: String, sufStrColor: Int, chatter: String?) {

        // Below Lollipop the text is shown without the icons
        if (Build.VERSION.SDK_INT < 21) {
            applySpans(view, preStr, preStrColor, sepStr, sufStr, sufStrColor, null)
            return
        }
        // Without this cancel, an older, slower load could finish later and overwrite this message
        // on a reused view.
        cancelPending(view)
        // Runs on the main dispatcher because applySpans writes to the view; the suspending icon
        // loads do not block it.
        val job = GlobalScope.launch(Dispatchers.Main) {
            message.showMessageBlock(view, preStr, preStrColor, sepStr, sufStr, sufStrColor)
        }
        if (view != null) {
            jobs[view] = job
            // Removes the entry only while it still maps to this job, so a finishing older job
            // cannot drop a newer one.
            job.invokeOnCompletion { if (jobs[view] === job) jobs.remove(view) }
        }
    }

    fun cancelPending(view: TextView?) {
        // Removing before cancelling keeps the map free of the cancelled job.
        view?.let { jobs.remove(it)?.cancel() }
    }

    /**
     * Loads the level and verify icons and shows them together with the message spans.
     */
    private suspend fun PublicMessage.showMessageBlock(view: TextView?, preStr: String, preStrColor: Int, sepStr: String, sufStr: String, sufStrColor: Int) = coroutineScope {
        // Both icons load concurrently, and coroutineScope returns only after both finish.
        val loadLevel = async {
            loadLevel(this@showMessageBlock)
        }

        val loadVerify = async {
            loadVerify(this@showMessageBlock)
        }

        // The level icon is always a trailing model even when it failed to load; applySpans skips
        // its null bitmap. The verify icon is added as a leading model only if it loaded.
        val model = ChatterBitmapModel(false, loadLevel.await())
        val models = mutableListOf(model)

        val bitmap = loadVerify.await()
        if (bitmap != null) {
            models.add(ChatterBitmapModel(true, bitmap))
        }

        applySpans(view, preStr, preStrColor, sepStr, sufStr, sufStrColor, models, this@showMessageBlock.highLight, this@showMessageBlock.action)
    }

    private suspend fun loadLevel(message: PublicMessage): Bitmap? {
        val lv = message.fromUser.level
        // Level 0 is looked up as 1; a null result from getRankLevel means no level icon.
        val level = UserResManager.get().getRankLevel(if (lv == 0) 1 else lv) ?: return null
        // Gender 1 selects blk, any other value glk.
        val url = if (message.fromUser.gender == 1) level.blk else level.glk
        if (url == null) return null
        val bitmap = loadBitmap(url, 15F) ?: return null
        return bitmap
    }

    private suspend fun loadVerify(message: PublicMessage): Bitmap? {
        val url = message.fromUser.selectedVerify?.url ?: return null
        val bitmap = loadBitmap(url, 15F) ?: return null
        return bitmap
    }

    /**
     * A null or empty url returns null at once without a request; otherwise this suspends until
     * BitmapSubscriber resumes with the scaled bitmap or null.
     */
    suspend fun loadBitmap(url: String?, radius: Float): Bitmap? = if (TextUtils.isEmpty(url)) null else suspendCancellableCoroutine<Bitmap?> { continuation ->
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build()
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, url)
        val subscriber = BitmapSubscriber(continuation, url, radius)
        // Callbacks arrive on the UI thread, so the copy and scaling in BitmapSubscriber run
        // there.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance())
    }
}
