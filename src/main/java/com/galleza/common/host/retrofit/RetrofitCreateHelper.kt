/*
 * Builds Retrofit service proxies against a base URL taken from the domains setting, with a fixed
 * fallback. The two factories differ only in converter: Gson maps JSON into objects, and Scalars
 * returns raw strings, the form BaseCallback parses itself. Each call builds a new Retrofit
 * instance and reads the manager's OkHttpClient at that moment, so later calls pick up a client
 * set afterwards.
 */
package com.galleza.common.host.retrofit

import com.galleza.common.host.manager.HostUpdateManager
import com.galleza.common.network.domain.DomainConfig

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitCreateHelper {

    companion object {

        /**
         * "http://203.0.113.10" unless the app.domains setting (DomainConfig.DOMAINS_PROPERTY) is set:
         * then its first host.
         */
        private fun baseUrl(): String {
            val host = DomainConfig.domainsSetting()?.first() ?: return "http://203.0.113.10"
            return if (host.startsWith("http://") || host.startsWith("https://")) host else "http://$host"
        }

        fun <T> createApi2Gson(clazz: Class<T>): T {
            // With no shared client set, Retrofit makes its own default OkHttpClient.
            if (HostUpdateManager.ins().getOkHttpClient() == null) {
                return Retrofit.Builder()
                        .baseUrl(baseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(clazz)
            } else {
                return Retrofit.Builder()
                        .baseUrl(baseUrl())
                        .client(HostUpdateManager.ins().getOkHttpClient()!!)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(clazz)
            }

        }

        /**
         * Responses arrive as plain String through the scalars converter, which is the form
         * HostReqThread parses.
         */
        fun <T> createApi2String(clazz: Class<T>): T {
            if (HostUpdateManager.ins().getOkHttpClient() == null) {
                return Retrofit.Builder()
                        .baseUrl(baseUrl())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build()
                        .create(clazz)
            } else {
                return Retrofit.Builder()
                        .baseUrl(baseUrl())
                        .client(HostUpdateManager.ins().getOkHttpClient()!!)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build()
                        .create(clazz)
            }

        }
    }
}
