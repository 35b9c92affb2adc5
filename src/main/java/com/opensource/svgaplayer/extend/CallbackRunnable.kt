/*
 * Holds a finished SVGAVideoEntity and hands it to the given ParseCompletion's onComplete when
 * run, so delivery can be posted to a Handler.
 */
package com.opensource.svgaplayer.extend

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class CallbackRunnable(
        private val movie: SVGAVideoEntity,
        private val parser: InkeSVGAParser,
        private val callback: SVGAParser.ParseCompletion
) : Runnable {
    override fun run() {
        callback.onComplete(movie)
    }

}
