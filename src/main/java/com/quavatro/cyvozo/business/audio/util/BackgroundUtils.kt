/*
 * Shows a room background in a pair of views: either a static image, or an SVGA animation loaded
 * over a preview image. setRoomBackground picks the path from the status field. loadSvga wraps the
 * callback-based SVGAParser in a suspending call through SvgaLoadListener, which resumes with the
 * parsed entity or with null.
 */
package com.quavatro.cyvozo.business.audio.util

import android.content.Context
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.logger.AppLogger
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object BackgroundUtils
{
    /**
     *@param svgaView: svga播放控件
     *@param imageView:  背景图片控件
     *@param data: 有svga链接和静态图片链接
     */
    fun setRoomBackground(
        svgaView: SVGAImageView, imageView: SimpleDraweeView, data: RoomBgInfo
    )
    {
        // 有 Svga
        if (data.status == 2)
        {
            // Runs on the main thread because the views are touched both before and after the
            // suspending load.
            GlobalScope.launch(Dispatchers.Main) {
                // 先铺上静态图
                imageView.visibility = View.VISIBLE
                imageView.setImageURI(data.prePic)
                // 再加载动态图，成功后覆盖
                val svgaItem = svgaView.context.loadSvga(data.bgPic ?: "")
                // Null covers both a parse error and a bad URL, including a null bgPic, which
                // becomes an empty string and fails URL parsing.
                if (svgaItem != null)
                {
                    svgaView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    svgaView.setVideoItem(svgaItem)
                    svgaView.startAnimation()
                }
                else
                {
                    // The preview image stays visible as the fallback.
                    AppLogger.e("房间背景，加载动态图失败，使用静态图")
                    svgaView.visibility = View.GONE
                }
            }
        }
        // 只有静态图
        else
        {
            // Any status other than 2 shows bgPic as a plain image.
            svgaView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            imageView.setImageURI(data.bgPic)
        }
    }


    class SvgaLoadListener(private val continuation: CancellableContinuation<SVGAVideoEntity?>) :
            SVGAParser.ParseCompletion
    {
        override fun onComplete(videoItem: SVGAVideoEntity)
        {
            continuation.resume(videoItem)
        }

        override fun onError()
        {
            continuation.resume(null)
        }
    }


    suspend fun Context.loadSvga(url: String): SVGAVideoEntity?
    {
        return suspendCancellableCoroutine { continuation ->
            val parser = SVGAParser(this)
            // A malformed URL resumes with null at once instead of throwing out of the coroutine.
            val svgaUrl = try
            {
                URL(url)
            }
            catch (e: MalformedURLException)
            {
                null
            }
            if (svgaUrl == null)
            {
                continuation.resume(null)
            }
            else
            {
                parser.parse(svgaUrl, SvgaLoadListener(continuation))
            }
        }
    }
}
