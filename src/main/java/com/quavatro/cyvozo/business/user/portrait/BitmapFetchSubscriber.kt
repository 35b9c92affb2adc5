/*
 * Bridges a Fresco bitmap fetch to a suspended coroutine. A non-null result resumes the
 * continuation with a copy of the bitmap, and a null result or a failure resumes it with null.
 */
package com.quavatro.cyvozo.business.user.portrait

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class BitmapFetchSubscriber(private val continuation: CancellableContinuation<Bitmap?>) : BaseBitmapDataSubscriber() {

    override fun onNewResultImpl(bitmap: Bitmap?) {
        if (bitmap != null) {
            // The pipeline recycles its bitmap after this callback, so hand out a copy
            val bitmapCopy = bitmap.copy(bitmap.config!!, bitmap.isMutable)
            continuation.resume(bitmapCopy)
        } else {
            continuation.resume(null)
        }
    }

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
        // The failure is not rethrown, so callers see the same null as for an empty result.
        continuation.resume(null)
    }
}
