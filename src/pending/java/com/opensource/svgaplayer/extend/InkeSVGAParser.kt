package com.opensource.svgaplayer.extend

import android.content.Context
import android.os.Handler

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.l

import java.net.URL

class InkeSVGAParser(context: Context) : SVGAParser(context) {

    /**
     * An invalid string throws MalformedURLException here, before any cache lookup.
     */
    override fun a(url: String, callback: SVGAParser.c) {
        a(URL(url), callback)
    }

    // Only serves entries already in the cache; a cache miss does nothing.
    override fun a(url: URL, callback: SVGAParser.c) {
        val fileDir = a(url)
        val fileCachedKey = b(fileDir)
        if (fileCachedKey.exists()) {
            val videoItem: l? = a(fileDir)
            if (videoItem != null) {
                // The callback runs later on the main thread, never inside this call.
                Handler(a.mainLooper).post(CallbackRunnable(videoItem, this@InkeSVGAParser, callback))
                return
            }
        }
    }

}
