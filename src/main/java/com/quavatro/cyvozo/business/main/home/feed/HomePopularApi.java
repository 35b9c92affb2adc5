/*
 * Declares the Retrofit endpoint for the popular rooms list. It is a JSON POST whose body is a
 * HomePopularRequestParam, answered with an ApiDataResult wrapping PopularV2 and exposed as an
 * RxJava 2 Observable.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.galleza.android.network.ApiDataResult;
import com.galleza.android.network.ApiUrl;
import com.quavatro.cyvozo.business.main.home.model.entity.HomePopularRequestParam;
import com.quavatro.cyvozo.business.main.home.model.entity.PopularV2;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

@ApiUrl(url = "App")
interface HomePopularApi {

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/link/room_all_v2")
    Observable<ApiDataResult<PopularV2>> fetchPopular(@Body HomePopularRequestParam param);

}
