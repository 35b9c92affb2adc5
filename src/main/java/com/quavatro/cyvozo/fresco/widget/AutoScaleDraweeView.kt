/*
 * Image view that rewrites network image addresses before handing them to Fresco's
 * SimpleDraweeView. The target width, height and image format code come from XML attributes or
 * setTargetSize. The Uri overload passes them to ImageHelper.buildScaledUrl to get a scaled
 * address, while the String overload only maps http(s) strings through ImageHelper.toImageUrl. Set
 * the target size before setting the image, because the size is read only when the address is
 * built.
 */
package com.quavatro.cyvozo.fresco.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.common.R
import com.quavatro.cyvozo.mechanism.image2.ImageHelper

/**
 * 自动适应大小的图片View
 */
open class AutoScaleDraweeView : SimpleDraweeView {
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * Stays 4 when no attributes are given or the imageFormat attribute is missing.
     */
    private var imageFormat:Int = 4


    constructor(context: Context) : super(context) {
        readAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.AutoScaleDraweeView).apply {
                // If either dimension read throws, the exception is ignored and any size not yet
                // read stays 0. The format is still read afterwards.
                try {
                    targetWidth = getDimensionPixelSize(
                        R.styleable.AutoScaleDraweeView_android_layout_width,
                        0
                    )
                    targetHeight = getDimensionPixelSize(
                        R.styleable.AutoScaleDraweeView_android_layout_height,
                        0
                    )
                } catch (e: Exception) {
                }
                imageFormat = getInteger(R.styleable.AutoScaleDraweeView_imageFormat,4)
                recycle()
            }
        }
    }

    fun setTargetSize(width: Int, height: Int) {
        targetWidth = width
        targetHeight = height
    }

    override fun setImageURI(uri: String?, callerContext: Any?) {
        if (!uri.isNullOrBlank() && (uri.startsWith("http") || uri.startsWith("https"))) {
            super.setImageURI(ImageHelper.toImageUrl(uri), callerContext)
        } else {
            super.setImageURI(uri, callerContext)
        }
    }

    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        val scaleImageUrl = ImageHelper.getScaleImageHost()
        //针对从网络端加载的图片进行处理
        if (uri != null && (uri.scheme == "http" || uri.scheme == "https")) {
            val old = uri.toString()
            //避免对已拼接过的链接重复处理
            if (!old.contains(scaleImageUrl)) {
                val url = ImageHelper.buildScaledUrl(
                    old, targetWidth, targetHeight, imageFormat,
                    0, true
                )
                // A null result from buildScaledUrl clears the image instead of falling back to
                // the original address.
                super.setImageURI(if (url != null) Uri.parse(url) else null, callerContext)
            } else {
                super.setImageURI(uri, callerContext)
            }
        } else {
            // Non-network and null URIs pass through unchanged.
            super.setImageURI(uri, callerContext)
        }
    }

    companion object
}
