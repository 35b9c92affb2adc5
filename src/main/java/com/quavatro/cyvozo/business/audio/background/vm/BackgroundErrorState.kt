/*
 * Error result of a background load, holding the thrown error.
 */
package com.quavatro.cyvozo.business.audio.background.vm

class BackgroundErrorState(private val error: Throwable): BackgroundState()
