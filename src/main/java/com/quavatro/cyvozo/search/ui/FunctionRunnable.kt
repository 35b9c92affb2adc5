/*
 * Adapts a Kotlin lambda to Runnable, running it and discarding its result.
 */
package com.quavatro.cyvozo.search.ui

class FunctionRunnable constructor(private val function: () -> Any?) : Runnable {

    override fun run() {
        function()
    }
}
