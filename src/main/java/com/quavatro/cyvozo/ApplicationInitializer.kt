/*
 * Application-start component that wires up networking and event tracking. attachApplication
 * stores the Application. start then runs three steps in order: it hands the client from
 * OkHttpUtil.httpClient to NetworkInitializer and RetrofitManager, raises the tracker's queue cap
 * by reflection, and initialises Trackers with a TrackerConfigImpl. start relies on
 * attachApplication having run first, because application is lateinit and reading it earlier
 * throws UninitializedPropertyAccessException.
 */
package com.quavatro.cyvozo

import android.app.Application
import android.util.Log

import com.galleza.android.network.HttpClientFactory
import com.galleza.android.network.RetrofitManager
import com.galleza.common.ui.util.Reflect
import com.quavatro.cyvozo.common.util.UrlHostResolver
import com.quavatro.cyvozo.mechanism.LifeCycleComponent
import com.quavatro.cyvozo.mechanism.config.InkeConfig
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager
import com.quavatro.cyvozo.mechanism.http.AtomManager
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.NetworkInitializer
import com.quavatro.cyvozo.tracker.TrackerConfig
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.OkHttpUtil

import okhttp3.OkHttpClient

class ApplicationInitializer : LifeCycleComponent() {
    private lateinit var application: Application
    override fun attachApplication(application: Application) {
        super.attachApplication(application)
        this.application = application
    }

    override fun start() {
        super.start()
        initNetwork(application)
        // Runs before initTracker, so the raised cap is already set when Trackers is initialised.
        configureTrackPoolSize()
        initTracker(application)
    }

    private fun initNetwork(application: Application) {
        NetworkInitializer.initialize(OkHttpUtil.httpClient, application)
        RetrofitManager.getInstance().setClientFactory(HttpClientProvider)
    }

    private fun initTracker(application: Application) {
        Trackers.getInstance().init(application, TrackerConfigImpl())
    }

    /**
     * Stateless singleton. Each createClient call returns whatever OkHttpUtil.httpClient yields at
     * that moment, so Retrofit draws its client from the same source as NetworkInitializer and the
     * tracker.
     */
    private object HttpClientProvider : HttpClientFactory {
        override fun createClient(): OkHttpClient {
            return OkHttpUtil.httpClient
        }
    }

    /**
     * Every getter reads its source at call time and nothing is cached here, so a later login or
     * config change shows up in subsequent calls.
     */
    private class TrackerConfigImpl : TrackerConfig {
        override fun getUid(): String {
            return UserManager.ins().userId.toString()
        }

        override fun getUploadUrl(): String {
            return UrlHostResolver.resolveUrl("App_HOST/log/upload")
        }

        override fun getCv(): String {
            return InkeConfig.getClientVersion()
        }

        override fun getCC(): String {
            return InkeConfig.getChannelCode()
        }

        override fun getLc(): String {
            return InkeConfig.getLicenceId()
        }

        override fun getDevi(): String {
            return AtomManager.getInstance().devi
        }

        override fun getSmid(): String {
            return ShuzilmManager.getImpl().smid
        }

        override fun getOaid(): String {
            return AtomManager.getInstance().oaid
        }

        override fun getOkHttpClient(): OkHttpClient {
            return OkHttpUtil.httpClient
        }

        override fun getBiz(): String {
            return "cj"
        }

        override fun isDebuggable(): Boolean {
            return false
        }
    }

    private fun configureTrackPoolSize() {
        try {
            // Looks up TrackerConstants by name, overwrites its static MAX_COUNT_RETAIN_IN_QUEUE
            // with 5000, then reads the field back for the log. A missing class or field throws
            // and is only logged, so start carries on.
            Reflect.on("com.quavatro.cyvozo.tracker.TrackerConstants").set("MAX_COUNT_RETAIN_IN_QUEUE", 5000 )
            Log.i("sven", "设置后的埋点缓存size为 : ${ Reflect.on("com.quavatro.cyvozo.tracker.TrackerConstants").get<Int>("MAX_COUNT_RETAIN_IN_QUEUE") }")
        } catch (e: Exception) {
            Log.i("sven", "setTrackDataPoolSize failed, ${e.message}")
        }
    }
}
