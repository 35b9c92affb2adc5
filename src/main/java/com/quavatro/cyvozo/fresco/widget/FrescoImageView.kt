/*
 * Drawee view that can be set from XML to show only a still frame of animated images. When
 * forceStaticImage is on, setImageURI builds its own image request with static decoding, the
 * small-image cache and a resize to the view's measured size, then installs a new controller.
 * Otherwise it behaves like SimpleDraweeView.
 */
package com.quavatro.cyvozo.fresco.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.quavatro.cyvozo.common.R

class FrescoImageView : SimpleDraweeView {
    /**
     * False unless the forceStaticImage attribute sets it; it is assigned only during
     * construction.
     */
    private var forceStaticImage = false

    constructor(context: Context) : super(context) {
        readAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs,
                R.styleable.FrescoImageView
            )
            forceStaticImage = ta.getBoolean(
                R.styleable.FrescoImageView_forceStaticImage,
                false
            )
            ta.recycle()
        }
    }

    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        if (forceStaticImage && uri != null) {
            var imageRequest: ImageRequest
            val decodeOptions = ImageDecodeOptions.newBuilder()
                .setForceStaticImage(true)
                .build()
            // Before the first measure pass both sizes are 0, so an image set that early gets no
            // resize request. For example, a view measured at 200×100 asks for a 200×100 decode.
            val resizeOptions = if (measuredHeight != 0 && measuredWidth != 0) {
                ResizeOptions(
                    measuredWidth,
                    measuredHeight
                )
            } else {
                null
            }
            imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setResizeOptions(resizeOptions)
                .setImageDecodeOptions(decodeOptions)
                .build()
            // Passing the current controller as the old one lets Fresco reuse it rather than
            // starting from scratch.
            val controller: AbstractDraweeController<*, *> = controllerBuilder
                .setImageRequest(imageRequest)
                .setCallerContext(callerContext)
                .setOldController(this.controller)
                .build()
            setController(controller)
        } else {
            // A null URI also takes this path, even when forceStaticImage is on.
            super.setImageURI(uri, callerContext)
        }
    }

}
