/*
 * Loads the vehicle wall list from the repository and reports it to the view through
 * onWallListUpdated. The view gets the model on success, or null when the repository emits null or
 * fails, so the view needs a null branch. Results are delivered on the main thread.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.presenter

import com.cyvozo.gift.giftwall.slider.vehicle.VehicleWallListCallback
import com.cyvozo.gift.giftwall.slider.vehicle.model.VehicleWallListRepository
import com.cyvozo.gift.giftwall.slider.vehicle.model.VehicleWallListRepositoryImpl
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleWallListModel
import com.quavatro.cyvozo.logger.AppLogger

import rx.android.schedulers.AndroidSchedulers

class VehiclePresenter(private val view: VehicleWallListCallback) {
    private var model: VehicleWallListRepository? = VehicleWallListRepositoryImpl()

    fun loadVehicleList() {
        model?.fetchVehicleWallList()?.observeOn(AndroidSchedulers.mainThread())
                ?.filter { hasModel(it) }?.subscribe({ onModelLoaded(it) }, {
                    onLoadFailed(it)
                })
    }

    /**
     * An error reaches the view as null, the same as an empty result, and its message is only
     * logged.
     */
    private fun onLoadFailed(e: Throwable) {
        view.onWallListUpdated(null)
        AppLogger.e(e.message)
    }

    /**
     * This runs inside filter, after observeOn. The null callback therefore arrives on the
     * main thread.
     */
    private fun hasModel(listModel: VehicleWallListModel?): Boolean {
        if (listModel == null) {
            view.onWallListUpdated(null)
            return false
        }
        return true
    }

    private fun onModelLoaded(model: VehicleWallListModel?) {
        view.onWallListUpdated(model)
    }

    fun getView() = view
}
