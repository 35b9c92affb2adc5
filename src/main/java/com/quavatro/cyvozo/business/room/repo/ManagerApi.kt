/*
 * Declares the Retrofit endpoints for a live room's managers. One call lists them and three others
 * add one, remove one or change one's duty, and each returns an RxJava Observable of the server's
 * wrapped result. The three POST calls send their body as JSON.
 */
package com.quavatro.cyvozo.business.room.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.room.entity.ManagerListModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@ApiUrl(url = "App")
interface ManagerApi {

    /**
     * The room is chosen by live_id, sent as a URL query parameter rather than in a body.
     */
    @GET("/api/user/manager/list_v2")
    fun getManagerList(@Query("live_id") liveId: String): Observable<ApiDataResult<ManagerListModel>>

    /**
     * The body is typed Any, so the caller decides its shape; ManagerRepository always sends a
     * ManagerDutyParam.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/manager/change_duty")
    fun changeDuty(@Body body: Any): Observable<ApiBaseResult>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/manager/del")
    fun removeManager(@Body body: Any): Observable<ApiBaseResult>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/manager/add")
    fun addManager(@Body body: Any): Observable<ApiBaseResult>
}
