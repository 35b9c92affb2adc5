package com.galleza.common.host.retrofit

import com.galleza.common.host.manager.HostUpdateManager

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitCreateHelper {

    companion object {

        fun <T> createApi2Gson(clazz: Class<T>): T {
            if (HostUpdateManager.ins().getOkHttpClient() == null) {
                return Retrofit.Builder()
                        .baseUrl("http://203.0.113.10")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(clazz)
            } else {
                return Retrofit.Builder()
                        .baseUrl("http://203.0.113.10")
                        .client(HostUpdateManager.ins().getOkHttpClient()!!)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(clazz)
            }

        }

        fun <T> createApi2String(clazz: Class<T>): T {
            if (HostUpdateManager.ins().getOkHttpClient() == null) {
                return Retrofit.Builder()
                        .baseUrl("http://203.0.113.10")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build()
                        .create(clazz)
            } else {
                return Retrofit.Builder()
                        .baseUrl("http://203.0.113.10")
                        .client(HostUpdateManager.ins().getOkHttpClient()!!)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build()
                        .create(clazz)
            }

        }
    }
}
