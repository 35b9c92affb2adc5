/*
 * Declares the Retrofit endpoints used by GroupAideRepository: two parameterless GETs and one POST
 * with a JSON body. Each returns an RxJava Observable of the library's result wrapper.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideResult
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideStatusBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface GroupAideService {

    @GET("/api/user/group_chat_assistant")
    fun getGroupAide(): Observable<ApiDataResult<GroupAideResult>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_approve")
    fun approveJoinMessage(
        @Body approveResult: HandleJoinMessageParams
    ): Observable<ApiBaseResult>

    @GET("/api/user/group_chat_aide")
    fun getGroupAideStatus(): Observable<ApiDataResult<GroupAideStatusBean>>
}
