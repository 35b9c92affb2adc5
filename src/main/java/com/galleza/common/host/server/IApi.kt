package com.galleza.common.host.server

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Host list query: the full url comes from the configured host servers, the key identifies the
 * app. The answer is {"dm_error", "error_msg", "data": "<host map json>"} as a string.
 */
interface IApi {
    @GET
    fun requestHostUpdate(@Url url: String, @Query("key") key: String): Call<String?>
}
