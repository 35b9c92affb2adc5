package com.quavatro.cyvozo.common.util

import android.text.TextUtils
import com.galleza.common.network.domain.DomainManager
import com.quavatro.cyvozo.mechanism.config.ChannelConfig

object UrlHostResolver {
    /**
     * Setting that sends every host key to one base URL (e.g. "http://127.0.0.1:8080" in tests); when it is
     * unset the hosts come from the domain table.
     */
    const val HOST_PROPERTY = "cyvozo.api.host"

    /** For Java callers that reach the object through a field. */
    @JvmField
    val instance: UrlHostResolver = this

    /**
     * Example: "live_HOST/api/x" becomes "live/api/x", then "live" is swapped for the domain
     * configured for key "live".
     */
    @JvmStatic
    fun resolveUrl(url: String): String {
        val urlWithoutSuffix = UrlHostHelper.stripHostSuffix(url)
        val domainKey = UrlHostHelper.firstPathSegment(urlWithoutSuffix)
            ?: return url
        val settingHost = System.getProperty(HOST_PROPERTY)
        if (!settingHost.isNullOrBlank() && urlWithoutSuffix != null) {
            return settingHost.trimEnd('/') + urlWithoutSuffix.substring(domainKey.length)
        }
        // On test servers the config endpoint is pointed at the service info host instead of the
        // domain table.
        if (ChannelConfig.isTestServer() && urlWithoutSuffix != null &&
            !TextUtils.isEmpty(urlWithoutSuffix) && urlWithoutSuffix.contains("/time/getconfig")
        ) {
            return urlWithoutSuffix.replaceFirst(domainKey, serviceInfoHost, false)
        }
        val replacement = try {
            DomainManager.getInstance().getDomainForKey(domainKey)
        } catch (e: IllegalStateException) {
            null // the domain table is not set up yet
        } ?: return url
        return urlWithoutSuffix?.replaceFirst(domainKey, replacement, false) ?: url
    }

    private val serviceInfoHost: String
        get() = "http://serviceinfo.test.example"

    /** The host configured for a host key such as "H5_HOST". */
    object AppConfig {
        @JvmStatic
        fun getHost(hostKey: String): String = resolveUrl(hostKey)
    }
}
