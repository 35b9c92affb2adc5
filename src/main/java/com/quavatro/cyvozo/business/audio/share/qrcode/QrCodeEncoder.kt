/*
 * Turns a string into a black-and-white QR bitmap with ZXing, optionally stamping a logo at its
 * center. The logo is first scaled to fit within one fifth of each side. Then its centered offsets
 * are computed, the content is encoded as UTF-8 at level Q with no margin, and the pixel array is
 * filled row by row. Inside the logo box, logo pixels win unless a pixel is 0, in which case the
 * QR module shows through. Returns null for empty content or when encoding throws.
 */
package com.quavatro.cyvozo.business.audio.share.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

class QrCodeEncoder {
    companion object {
        // logo大小为二维码的1/5
        private val logoPart = 5

        /**
         * 创建二维码图标
         *
         * @param content 内容
         * @param width 宽度
         * @param height 高度
         * @param logoBitmap logo
         *
         */
        fun createQrCode(content: String?, width: Int, height: Int, logoBitmap: Bitmap?): Bitmap? {
            // Empty content gives null, which the caller's bitmap check treats as failure.
            if (TextUtils.isEmpty(content)) {
                return null
            }
            var qrCodeBitmap: Bitmap? = null
            var bitmapWidth = 0
            var bitmapHeight = 0
            // With no logo, bitmapWidth and bitmapHeight stay 0, so the logo box test in the loop
            // never matches.
            var offsetX = width / 2
            var offsetY = height / 2
            var bitmap_logo: Bitmap? = null
            if (logoBitmap != null) {
                val matrix = Matrix()
                // For example, width 765 and a logo 300px wide give 765/5/300 = 0.51; taking the
                // smaller of the two scales keeps the aspect ratio inside a 153x153 box.
                val scaleWidth = width * 1.0f / logoPart / logoBitmap.width
                val scaleHeight = height * 1.0f / logoPart / logoBitmap.height
                val scale = Math.min(scaleWidth, scaleHeight)
                matrix.postScale(scale, scale)
                bitmap_logo = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.width, logoBitmap.height, matrix, true)
            }
            // 实际的logo图片大小小于等于理论的logo图片大小的
            if (bitmap_logo != null) {
                bitmapWidth = bitmap_logo.width
                bitmapHeight = bitmap_logo.height
                // Centers the logo; for example, (765 - 153) / 2 = 306.
                offsetX = (width - bitmapWidth) / 2
                offsetY = (height - bitmapHeight) / 2
            }
            val hst = Hashtable<EncodeHintType, Any>()
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8")// 设置字符集编码类型
            // Level Q adds error-correction redundancy, which helps the code stay readable under
            // the logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q)//设置纠错级别
            // Margin 0 removes the encoder's quiet-zone border, so modules reach the bitmap edges.
            hst.put(EncodeHintType.MARGIN, 0)
            try {
                val bitMatrix = MultiFormatWriter()
                        .encode(content, BarcodeFormat.QR_CODE, width, height, hst)
                // Row-major buffer: pixel (j, i) is stored at index i * width + j.
                val pixels = IntArray(width * height)
                for (i in 0 until height) {
                    for (j in 0 until width) {
                        if (j >= offsetX && j < offsetX + bitmapWidth && i >= offsetY && i < offsetY + bitmapHeight) {
                            var pixel = bitmap_logo!!.getPixel(j - offsetX, i - offsetY)
                            // A value of 0 is fully transparent black, so those logo pixels fall
                            // back to the QR module color.
                            if (pixel == 0) {
                                pixel = if (bitMatrix.get(j, i)) {
                                    Color.BLACK
                                } else {
                                    Color.WHITE
                                }
                            }
                            pixels[i * width + j] = pixel
                            continue
                        }
                        if (bitMatrix.get(j, i)) {
                            pixels[i * width + j] = Color.BLACK
                        } else {
                            pixels[i * width + j] = Color.WHITE
                        }
                    }
                }
                // ARGB_8888 keeps the logo's alpha values copied into the pixel array.
                qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                qrCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            } catch (e: WriterException) {
                // An encoding failure is only printed, and the method returns null.
                print(e)
            }
            return qrCodeBitmap
        }

    }



}
