package com.quavatro.cyvozo.mechanism.image2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.nativecode.Bitmaps
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * Without a positive crop size the bitmap is passed through unchanged; the cache key holds the
 * crop size.
 */
class CenterCropPostprocessor(private val cropWidth: Int, private val cropHeight: Int) : BasePostprocessor() {

    companion object {

        // Scales the bitmap uniformly so that it covers destWidth x destHeight
        private fun createScaledCrop(bitmap: Bitmap, destWidth: Int, destHeight: Int): Bitmap {
            val sourceWidth = bitmap.width
            val sourceHeight = bitmap.height
            // Example: a 400x200 source to 100x100 gives heightScale 0.5 and widthScale 0.25. The
            // larger, 0.5, yields 200x100, which fully covers the target.
            val heightScale = destHeight.toFloat()/sourceHeight.toFloat()
            val widthScale = destWidth.toFloat()/sourceWidth.toFloat()
            val matrix = Matrix()
            matrix.postScale(Math.max(heightScale, widthScale), Math.max(heightScale, widthScale))
            return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true)
        }

        private fun copyOrDraw(dst: Bitmap, src: Bitmap) {
            // Matching configs and sizes allow a direct pixel copy; otherwise drawing through a
            // Canvas converts formats and needs no equal size.
            if (dst.config == src.config && dst.width == src.width && dst.height == src.height) {
                Bitmaps.copyBitmap(dst, src)
            } else {
                val canvas = Canvas(dst)
                canvas.drawBitmap(src, 0f, 0f, null)
            }
        }
    }

    private var cacheKey: CacheKey = SimpleCacheKey("CenterCropProcessor" + cropWidth + "x" + cropHeight)

    override fun process(destBitmap: Bitmap?, sourceBitmap: Bitmap?) {
        // A non-positive size or a null bitmap falls back to the base copy.
        if (cropWidth <= 0 || cropHeight <= 0 || destBitmap == null || sourceBitmap == null) {
            super.process(destBitmap, sourceBitmap)
            return
        }
        val scaledCropBitmap = createScaledCrop(sourceBitmap, cropWidth, cropHeight)
        copyOrDraw(destBitmap, scaledCropBitmap)
    }

    override fun getPostprocessorCacheKey(): CacheKey {
        return cacheKey
    }

    override fun getName(): String {
        return "Center_crop_processor"
    }
}
