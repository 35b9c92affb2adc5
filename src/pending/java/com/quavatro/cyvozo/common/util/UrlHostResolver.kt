package com.quavatro.cyvozo.common.util

import android.text.TextUtils
import com.galleza.common.network.domain.DomainManager
import com.quavatro.cyvozo.mechanism.config.ChannelConfig

object UrlHostResolver {
    /**
     * Example: "live_HOST/api/x" becomes "live/api/x", then "live" is swapped for the domain
     * configured for key "live".
     */
    fun resolveUrl(url: String): String {
        val urlWithoutSuffix = UrlHostHelper.stripHostSuffix(url)
        val domainKey = UrlHostHelper.firstPathSegment(urlWithoutSuffix)
            ?: return url
        // On test servers the config endpoint is pointed at the service info host instead of the
        // domain table.
        if (ChannelConfig.isTestServer && urlWithoutSuffix != null &&
            !TextUtils.isEmpty(urlWithoutSuffix) && urlWithoutSuffix.contains("/time/getconfig")
        ) {
            return urlWithoutSuffix.replace(domainKey, serviceInfoHost, false)
        }
        val replacement = DomainManager.getInstance().getDomainForKey(domainKey)
        return urlWithoutSuffix?.replace(domainKey, replacement, false) ?: url
    }

    private val serviceInfoHost: String
        get() = "http://serviceinfo.test.example"
}
