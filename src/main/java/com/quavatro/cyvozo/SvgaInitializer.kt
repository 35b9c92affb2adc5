/*
 * Gives SVGAParser the app's shared IO thread pool as its executor, once the application is
 * attached.
 */
package com.quavatro.cyvozo

import android.app.Application

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools
import com.quavatro.cyvozo.mechanism.LifeCycleComponent
import com.opensource.svgaplayer.SVGAParser

import java.util.concurrent.ThreadPoolExecutor

class SvgaInitializer : LifeCycleComponent() {

    override fun attachApplication(application: Application) {
        super.attachApplication(application)
        // The cast throws ClassCastException if the IO pool is not a ThreadPoolExecutor.
        SVGAParser.setThreadPoolExecutor(ThreadPools.IO_THREAD_POOL.get() as ThreadPoolExecutor)
    }
}
