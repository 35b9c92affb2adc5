/*
 * Loads an image URL into a Bitmap through Fresco and suspends until the pipeline answers. A null
 * or empty URL returns null at once without starting a request.
 */
package com.quavatro.cyvozo.business.user.portrait

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlinx.coroutines.suspendCancellableCoroutine

object PortraitBitmapLoader {

    suspend fun fetchBitmap(url: String?): Bitmap? {
        if (url.isNullOrEmpty()) return null

        return suspendCancellableCoroutine { cont ->
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setRotationOptions(RotationOptions.autoRotate())
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build()

            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)

            // CallerThreadExecutor runs the subscriber's callbacks on whatever thread delivers the
            // result. The continuation is resumed there, and the coroutine's dispatcher then
            // decides where the caller continues.
            dataSource.subscribe(BitmapFetchSubscriber(cont), CallerThreadExecutor.getInstance())
        }
    }
}
