/*
 * Shows one image source either as a still picture or as an SVGA animation, switching which child
 * view is visible. The dynamic path hands the url to a lazily built SVGAParser whose single shared
 * callback later loads, reveals and starts the animation. The showDynamic flag is shared between
 * the setters and that callback.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.logger.AppLogger
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL

/**
 * Description : 动态图片静态图片切换的view
 */
class ImageDynamicStaticView @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    mContext,
    attrs,
    defStyle
) {

    init {
        View.inflate(mContext, R.layout.view_image_dynamic_static, this)
    }

    private val parser by lazy { SVGAParser(mContext) }

    /**
     * True while the most recent source set on this view is dynamic.
     */
    private var showDynamic = false
    private val callback by lazy {
        object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                post {
                    // Parse results arrive later; if a static source was set meanwhile, for
                    // example dynamic a then static b before a finishes, the result is discarded
                    // so b stays shown.
                    if (!showDynamic) return@post
                    findViewById<SVGAImageView>(R.id.dynamicImageView)?.setVideoItem(videoItem)
                    findViewById<SVGAImageView>(R.id.dynamicImageView)?.isVisible = true
                    findViewById<SVGAImageView>(R.id.dynamicImageView)?.startAnimation()
                }
            }

            override fun onError() {
                post {
                    // The error path skips the showDynamic check, so it only ever hides the
                    // animation view.
                    findViewById<SVGAImageView>(R.id.dynamicImageView)?.isVisible = false
                }
                AppLogger.e("ImageDynamicStaticView 加载svga资源失败")
            }
        }
    }

    /**
     * 设置图片资源和类型
     */
    fun setImageSource(url: String?, isDynamic: Boolean?) {
        // A null or empty url, or a null type, leaves the view unchanged.
        if (!url.isNullOrEmpty() && isDynamic != null) {
            when {
                isDynamic -> {
                    setDynamicImageView(url)
                }
                else -> {
                    setStaticImageView(url)
                }
            }
        }
    }

    /**
     * 设置静态图片
     */
    private fun setStaticImageView(url: String?) {
        if (url.isNullOrEmpty()) return
        showDynamic = false
        findViewById<SVGAImageView>(R.id.dynamicImageView).visibility = View.GONE
        findViewById<SimpleDraweeView>(R.id.staticImageView).setImageURI(url)
        findViewById<SimpleDraweeView>(R.id.staticImageView).visibility = View.VISIBLE
    }

    /**
     * 设置动态图片
     */
    private fun setDynamicImageView(url: String?) {
        if (url.isNullOrEmpty()) return
        showDynamic = true
        findViewById<SimpleDraweeView>(R.id.staticImageView).visibility = View.GONE
        // The animation view is not made visible here; it stays as it was until the callback runs.
        // URL() throws MalformedURLException on an invalid string.
        parser.parse(URL(url), callback)
    }

    /**
     * 停止播放
     */
    fun stopDynamicAnimation() {
        // Stops only a running animation; visibility and the showDynamic flag are left as they
        // are.
        if (findViewById<SVGAImageView>(R.id.dynamicImageView)?.isAnimating() == true) {
            findViewById<SVGAImageView>(R.id.dynamicImageView).stopAnimation()
        }
    }
}
