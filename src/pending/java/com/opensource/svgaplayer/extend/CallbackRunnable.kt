package com.opensource.svgaplayer.extend

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.l

internal class CallbackRunnable(
        private val movie: l,
        private val parser: InkeSVGAParser,
        private val callback: SVGAParser.c
) : Runnable {
    /**
     * Posted to the main looper, so the callback runs there.
     */
    override fun run() {
        callback.a(movie)
    }

}
