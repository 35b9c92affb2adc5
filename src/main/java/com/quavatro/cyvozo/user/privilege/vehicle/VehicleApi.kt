/*
 * Declares the vehicle endpoints as Retrofit GET calls, each returning an RxJava Observable of the
 * parsed response. Calls acting on one vehicle pass the pair vehicle_res_id and vehicle_child_id,
 * the same keys VehicleRecordItem maps to resId and childId. Actions return a bare ApiBaseResult,
 * while queries wrap a bean in ApiDataResult, so callers read VehicleGarage, RecordDataWrapper or
 * PreUseVehicleAlertMessage from it.
 */
package com.quavatro.cyvozo.user.privilege.vehicle

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.user.privilege.bean.PreUseVehicleAlertMessage
import com.quavatro.cyvozo.user.privilege.bean.RecordDataWrapper
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarage
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Each path starts with a slash, so Retrofit resolves it from the host root and ignores any path
 * in the base URL.
 */
@ApiUrl(url = "App")
interface VehicleApi {

    /**
     * 获取用户所拥有的载具
     */
    @GET("/api/vehicle/user_has")
    fun getUserVehicles(): Observable<ApiDataResult<VehicleGarage>>

    /**
     * 使用某载具
     */
    @GET("/api/vehicle/use_vehicle")
    fun useVehicle(
        @Query("vehicle_res_id") id: Int,
        @Query("vehicle_child_id") contentId: Int
    ): Observable<ApiBaseResult>

    /**
     * 获取用户载具使用记录
     */
    @GET("/api/vehicle/user_record")
    fun getUserRecord(
        @Query("offset") offset: String,
        @Query("size") pageSize: Int
    ): Observable<ApiDataResult<RecordDataWrapper>>

    /**
     * 获取载具背包信息
     */
    @GET("/api/vehicle/vehicle_bag")
    fun getVehicleBag(): Observable<ApiDataResult<VehicleGarage>>

    /**
     * 选中某载具
     */
    @GET("/api/vehicle/select_use_vehicle")
    fun selectUseVehicle(
        @Query("vehicle_res_id") id: Int,
        @Query("vehicle_child_id") contentId: Int
    ): Observable<ApiBaseResult>

    /**
     * 获取使用载具前的提示文本
     */
    @GET("/api/vehicle/use_vehicle_judge_txt")
    fun getUseVehicleJudgeText(
        @Query("vehicle_res_id") id: Int,
        @Query("vehicle_child_id") contentId: Int
    ): Observable<ApiDataResult<PreUseVehicleAlertMessage>>

}
