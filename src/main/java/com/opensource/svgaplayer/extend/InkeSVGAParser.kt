/*
 * Extends SVGAParser so both parse overloads go through the URL version, which checks for an
 * existing file derived from the URL before parsing. When that file yields an entity, completion
 * is posted through a Handler on a.mainLooper; otherwise the superclass parses normally.
 */
package com.opensource.svgaplayer.extend

import android.content.Context
import android.os.Handler

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.net.URL

class InkeSVGAParser(context: Context) : SVGAParser(context) {

    /**
     * URL(url) throws MalformedURLException on a bad string before any lookup runs.
     */
    override fun parse(url: String, callback: SVGAParser.ParseCompletion) {
        parse(URL(url), callback)
    }

    // Serves entries already in the cache; a cache miss falls back to the default parse.
    override fun parse(url: URL, callback: SVGAParser.ParseCompletion) {
        val fileDir = a(url)
        val fileCachedKey = b(fileDir)
        if (fileCachedKey.exists()) {
            val videoItem: SVGAVideoEntity? = a(fileDir)
            // A null entity falls through to super.parse, just as a missing file does.
            if (videoItem != null) {
                // onComplete runs later on that looper, not inside this call, and the return below
                // keeps super.parse from also reporting a result.
                Handler(a.mainLooper).post(CallbackRunnable(videoItem, this@InkeSVGAParser, callback))
                return
            }
        }
        super.parse(url, callback)
    }

}
