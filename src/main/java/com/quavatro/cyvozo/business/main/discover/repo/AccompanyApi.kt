/*
 * Retrofit interface declaring the discover feature's three endpoints: fetching the tag list,
 * fetching a page of square entries, and sending a square invite. Every call returns an RxJava
 * Observable, and the two POST methods send a parameter object from AccompanyRepository as a JSON
 * body.
 */
package com.quavatro.cyvozo.business.main.discover.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.main.discover.repo.entity.AccompanyTagInfo
import com.quavatro.cyvozo.business.main.discover.repo.entity.SquareInfo

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface AccompanyApi {

    @GET("/api/guild/skill_card/get_tag")
    fun getTags(): Observable<ApiDataResult<ArrayList<AccompanyTagInfo>>>

    @POST("/api/hall/square")
    @Headers("Content-Type:application/json; charset=utf-8")
    fun postSquare(@Body param: AccompanyRepository.SquareParam): Observable<ApiDataResult<SquareInfo>>

    /**
     * This call replies with a plain base result and carries no data payload, unlike the other two
     * calls.
     */
    @POST("/api/hall/square_invite")
    @Headers("Content-Type:application/json; charset=utf-8")
    fun postSquareInvite(@Body param: AccompanyRepository.SquareInviteParam): Observable<ApiBaseResult>
}
