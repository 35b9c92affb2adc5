/*
 * Gives app code one shared VehicleResCache. preload hands the fetch and download work to the IO
 * executor, and the getters read the cache's in-memory results directly, so they return null until
 * that work has finished.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.manager

import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResModel
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools
import com.quavatro.cyvozo.base.utils.rx.RxExecutors

import java.io.File

/** 座驾资源加载 */
object VehicleAnimResManager {
    private val cache: VehicleResCache = VehicleResCache()

    fun preload() {
        RxExecutors.Io.execute(PreloadTask)
    }

    fun getAnimFile(resId: Int): File? {
        return cache.getAnimFile(resId)
    }

    fun getVehicleRes(resId: Int): VehicleResModel? {
        return cache.getVehicleRes(resId)
    }

    private object PreloadTask : Runnable {
        override fun run() {
            // ExecutorPools is prepared on this IO thread before the cache starts its fetch.
            ExecutorPools.prepare()
            cache.preload()
        }
    }
}
