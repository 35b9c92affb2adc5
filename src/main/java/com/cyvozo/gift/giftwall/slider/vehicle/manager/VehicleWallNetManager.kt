/*
 * Wraps two server requests as Rx observables of plain models: the vehicle list shown on the wall,
 * and the vehicle resource list for a given version. A mapper unwraps each raw response and emits
 * null instead of an error when the response fails or has no result, so subscribers must handle
 * null. The annotated param classes carry each endpoint and, for resources, the version field sent
 * with the request.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.manager

import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResListModel
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleWallListModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse

import rx.Observable
import rx.functions.Func1

/** 座驾礼物墙网络接口 */
object VehicleWallNetManager {
    fun fetchVehicleWallList(): Observable<VehicleWallListModel?> {
        return RxHttp.request(
                VehicleWallParam(),
                ModelHttpResponse<VehicleWallListModel>(VehicleWallListModel::class.java),
                null,
                3
        ).map(VehicleWallMapper)
    }

    /**
     * VehicleResCache passes the version it has saved, or "0" when it has none.
     */
    fun fetchVehicleRes(version: String): Observable<VehicleResListModel?> {
        return RxHttp.request(
                VehicleResParam().apply { this.version = version },
                ModelHttpResponse<VehicleResListModel>(VehicleResListModel::class.java),
                null,
                0
        ).map(VehicleResMapper)
    }

    object VehicleWallMapper : Func1<ModelHttpResponse<VehicleWallListModel>?, VehicleWallListModel?> {
        override fun call(`t`: ModelHttpResponse<VehicleWallListModel>?): VehicleWallListModel? {
            return if (t != null && t.isSuccess() && t.getResult() != null) {
                t.getResult()
            } else {
                // A failed wall request also shows the server's error message as a toast before
                // emitting null.
                ToastUtils.show(t?.errorMessage)
                null
            }
        }
    }

    object VehicleResMapper : Func1<ModelHttpResponse<VehicleResListModel>?, VehicleResListModel?> {
        override fun call(`t`: ModelHttpResponse<VehicleResListModel>?): VehicleResListModel? {
            // Resource lists must also have non-null data. Any failure emits null without a toast,
            // and VehicleResCache then falls back to its saved list.
            return if (t != null && t.isSuccess() && t.getResult() != null && t.getResult()?.data != null) {
                t.getResult()
            } else {
                null
            }
        }
    }

    @UrlBuilder.RequestInfo(builder = InkeDefineUrlBuilder::class, url = "App_HOST/api/bubble/vehicle_bag")
    class VehicleWallParam : ParamEntity()

    @UrlBuilder.RequestInfo(
            builder = InkeDefineUrlBuilder::class,
            urlKey = "App_HOST/api/resource/get_vehicle_res"
    )
    class VehicleResParam : ParamEntity() {
        var version: String? = null
    }
}
