/*
 * Builds and holds two lazily created, process-wide OkHttp clients: one for API calls and a
 * plainer one for downloads. Each getter uses double-checked locking so its builder runs at most
 * once, even when several threads make the first call together. Both clients share the SSLFactory
 * socket factory, trust manager and hostname verifier, the same timeouts, and a dispatcher backed
 * by an executor from ExecutorPools. The API client also adds interceptors and a network-quality
 * event listener, and is built through DnsOptimizerAdapter with a config URL that carries the
 * current session.
 */
package com.quavatro.cyvozo.utils

import android.app.Application
import android.util.Log
import com.galleza.android.network.CommonParamsInterceptor
import com.galleza.common.okhttplog.IkOkHttpLogInterceptor
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools
import com.quavatro.cyvozo.common.util.UrlHostResolver
import com.quavatro.cyvozo.conn.session.SessionHolder
import com.quavatro.cyvozo.http.OkHttpQualityHolder
import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizerAdapter
import com.wellara.core.network.utils.SSLFactory
import com.quavatro.cyvozo.network.quality.NetworkQualityListener
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * type：单例
 *
 * desc：接口网络
 */
object OkHttpUtil {
    @Volatile
    private var okHttpClient: OkHttpClient? = null
    @Volatile
    private var downloadClientInstance: OkHttpClient? = null

    val httpClient: OkHttpClient
        get() {
            // The unlocked check skips locking once the client exists; the check inside the lock
            // stops a second build when two threads both saw null.
            if (okHttpClient == null) {
                synchronized(this) {
                    if (okHttpClient == null) {
                        okHttpClient = createIkHttpClient()
                    }
                }
            }
            // This cannot fail, because the field is non-null once the block above finishes and is
            // never reset to null.
            return okHttpClient!!
        }

    val downloadClient: OkHttpClient
        get() {
            if (downloadClientInstance == null) {
                // Both getters lock the same object, so the first creation of one client waits
                // while the other is being built.
                synchronized(this) {
                    if (downloadClientInstance == null) {
                        downloadClientInstance = createDownloadClient()
                    }
                }
            }
            return downloadClientInstance!!
        }

    private fun createIkHttpClient(): OkHttpClient {
        Log.i("OkHttpUtil", "----- createIkHttpClient -----")
        val logInterceptor = IkOkHttpLogInterceptor(IkOkHttpLogInterceptor.Logger { logMessage ->
            Log.i(
                "OKHttpLog",
                logMessage
            )
        })
        logInterceptor.setLevel(IkOkHttpLogInterceptor.Level.NONE)
        // Timeouts are 10 s to connect and 20 s to read or write. Application interceptors run in
        // the order added: common params, then logging, then the quality holder.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .sslSocketFactory(SSLFactory.sslContext.socketFactory, SSLFactory.trustManager)
            .hostnameVerifier(SSLFactory.hostnameVerifier)
            .dispatcher(
                Dispatcher(
                    ExecutorPools.executorSupplier.get()
                )
            )
            .connectTimeout(10000, TimeUnit.MILLISECONDS) //设置连接超时
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(20000, TimeUnit.MILLISECONDS)
            .addInterceptor(CommonParamsInterceptor())
            .addInterceptor(logInterceptor)
            .addInterceptor(OkHttpQualityHolder.getInstance())
            .eventListenerFactory(NetworkQualityListener.FACTORY)

        // The app context must be an Application, or this cast throws. The URL is passed as a
        // lambda, so the session is read whenever the adapter calls it, not fixed at build time.
        return DnsOptimizerAdapter.createClient(ContextUtils.getAppContext() as Application, builder) {
            configUrl
        }
    }

    private fun createDownloadClient(): OkHttpClient {
        // Unlike the API client, this one has no interceptors or event listener and is built
        // directly, without the DNS adapter.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .sslSocketFactory(SSLFactory.sslContext.socketFactory, SSLFactory.trustManager)
            .hostnameVerifier(SSLFactory.hostnameVerifier)
            .dispatcher(
                Dispatcher(
                    ExecutorPools.executorSupplier.get()
                )
            )
            .connectTimeout(10000, TimeUnit.MILLISECONDS) //设置连接超时
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(20000, TimeUnit.MILLISECONDS)

        return builder.build()
    }

    /**
     * Passes the path through UrlHostResolver and appends the current session as a query
     * parameter; being a getter, it is rebuilt on every read.
     */
    private val configUrl: String
        get() = "${UrlHostResolver.instance.resolveUrl("Serviceik_HOST/time/getconfig")}?session=${SessionHolder.instance.session}"
}
