/*
 * Turns plain text plus a list of highlight entries into styled text on a TextView. Callers set
 * the text and highlights, then call apply. For each entry with a valid range, apply adds a color
 * and a span chosen from the entry's action: a router span, a link span, a downloaded image or an
 * inert default. Image spans are fetched through Fresco inside a suspend factory, so spans are
 * built in a coroutine tied to the view's lifecycle, and the text is set only after all entries
 * are processed.
 */
package com.quavatro.cyvozo.business.groupchat.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.quavatro.cyvozo.common.util.SpanUtil
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.getViewLifecycleScope

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class HighlightBuilder {
    private var text: String? = null
    /**
     * Shared inert span for unknown actions; it still hides the underline and drops fast taps.
     */
    val defaultSpan: ActionSpan = EmptyActionSpan("")
    private var highlights: MutableList<HighLight>? = null
    /**
     * For "image" this suspends until the picture loads and may yield null, which applySpan then
     * skips.
     */
    val highlightActionFactory: suspend (String, String) -> CharacterStyle? = { action: String, extra: String ->
        when (action) {
            "click", "router" -> RouterSpan(extra)
            "image" -> fetchDrawable(extra, 15.dpToPx())
            "link" -> LinkSpan(extra)
            else -> defaultSpan
        }
    }

    private class EmptyActionSpan(action: String) : ActionSpan(action) {
        override fun handleClick(context: Context, action: String) {
        }
    }

    private class ImageDrawableSubscriber(
        private val continuation: CancellableContinuation<SpanUtil.CenteredImageSpan?>,
        private val url: String,
        private val size: Int
    ) : BaseBitmapDataSubscriber() {
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            continuation.resumeWith(Result.success(null))
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            if (bitmap != null) {
                // Copies the bitmap because Fresco releases the decoded one after this callback
                // returns.
                val newBitmap = bitmap.copy(bitmap.config, bitmap.isMutable)
                val dw = BitmapDrawable(newBitmap)
                // A size of zero or less leaves the drawable without bounds.
                if (size > 0) {
                    dw.setBounds(0, 0, size, size)
                }
                continuation.resumeWith(Result.success(SpanUtil.CenteredImageSpan(dw, -100)))
            } else {
                continuation.resumeWith(Result.success(null))
            }
        }

    }

    fun setText(text: String?): HighlightBuilder {
        this.text = text
        return this
    }

    fun setHighlights(highlights: List<HighLight>?): HighlightBuilder {
        // A null or empty list leaves any earlier highlights in place.
        if (highlights.isNullOrEmpty()) return this
        if (this.highlights == null) {
            this.highlights = mutableListOf()
        } else {
            this.highlights!!.clear()
        }
        this.highlights!!.addAll(highlights)
        return this
    }

    fun apply(textView: TextView) {
        // With no text or no highlights, the text is set at once, without a coroutine.
        if (TextUtils.isEmpty(text) || highlights.isNullOrEmpty()) {
            return textView.setText(text)
        }
        textView.getViewLifecycleScope().launch {
            val ssb = SpannableStringBuilder(text)
            highlights!!.forEach { elem ->
                val range: List<Int>? = elem.range
                if (range != null && range.size > 1) {
                    val start = range[0]
                    val end = range[1]
                    // Start must lie inside the text, and end may equal its length: for a
                    // five-character text, [1, 3] and [0, 5] pass, but [5, 5] fails because start
                    // must be at most 4.
                    if (start >= 0 && end >= start && start <= (text?.length?.minus(1)
                            ?: 0) && end <= text!!.length
                    ) {
                        val color = try {
                            Color.parseColor(elem.color)
                        } catch (e: Exception) {
                            // An unparsable or empty color string falls back to a fixed default
                            // color.
                            0xffff6793.toInt()
                        }
                        applySpan(ssb, start, end, ForegroundColorSpan(color))
                        // Entries are handled in list order, and an image entry suspends the loop
                        // until its fetch finishes.
                        applySpan(ssb, start, end, highlightActionFactory(elem.action, elem.extra))
                    }
                }
            }
            textView.setText(ssb)
        }
    }

    private fun applySpan(ssb: SpannableStringBuilder, start: Int, end: Int, span: CharacterStyle?) {
        span?.also {
            // Inclusive-inclusive flags let the span grow when text is inserted at either edge.
            ssb.setSpan(it, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

    }

    // Loads the image through Fresco; resumes with null when loading fails.
    private suspend fun fetchDrawable(url: String, size: Int) = suspendCancellableCoroutine<SpanUtil.CenteredImageSpan?> { c ->
        val u = Uri.parse(url)
        // CallerThreadExecutor runs the subscriber's callbacks on the thread that delivers the
        // result.
        val i = ImageRequestBuilder.newBuilderWithSource(u).build()
        Fresco.getImagePipeline()
            .fetchDecodedImage(i, url)
            .subscribe(ImageDrawableSubscriber(c, url, size), CallerThreadExecutor.getInstance())
    }
}
