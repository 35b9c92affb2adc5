/*
 * Bridges a Fresco decoded-bitmap fetch into a suspended coroutine. A failure or a null bitmap
 * resumes with null. Otherwise the bitmap is copied, scaled to a height of radius dp with a width
 * that keeps its aspect ratio but is at least that height, and resumed.
 */
package com.quavatro.cyvozo.mechanism.chatter

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.quavatro.cyvozo.base.utils.android.AndroidUnit
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class BitmapSubscriber(private val continuation: CancellableContinuation<Bitmap?>, private val url: String?, private val radius: Float) : BaseBitmapDataSubscriber() {
    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) =
            continuation.resume(null)

    override fun onNewResultImpl(bitmap: Bitmap?) {
        if (bitmap == null) {
            continuation.resume(null)
        } else {
            // Fresco owns the delivered bitmap and may recycle it after this callback returns, so
            // a copy is scaled instead; ARGB_8888 is used when config is null.
            val bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, bitmap.isMutable)
            // Scale to the target height, keeping the aspect ratio but never narrower than high
            val newHeight = AndroidUnit.DP.toPx(radius).toInt()
            // Integer math, e.g. radius 15 at density 2 gives height 30 px; a 40x20 source gives
            // width 30*40/20 = 60, while a 10x20 source gives 15, which is then raised to 30.
            var newWidth = if (bitmap.height > 0) newHeight * bitmap.width / bitmap.height else 0
            if (newWidth <= 0 || newWidth < newHeight) {
                newWidth = newHeight
            }
            continuation.resume(BitmapUtils.scaleBitmap(bitmap, newWidth, newHeight))
        }
    }
}
