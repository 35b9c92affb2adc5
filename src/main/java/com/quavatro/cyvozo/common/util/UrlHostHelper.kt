/*
 * Two string helpers that pass null through unchanged. One deletes every "_HOST" occurrence, and
 * the other keeps only the text before the first slash: "API/v1/x" gives "API".
 */
package com.quavatro.cyvozo.common.util

object UrlHostHelper {
    @JvmStatic
    fun stripHostSuffix(url: String?): String? = stripHostMarker(url)

    @JvmStatic
    fun firstPathSegment(url: String?): String? = cutAtFirstSlash(url)

    @JvmStatic
    private fun stripHostMarker(url: String?): String? =
        if (url != null && url.contains("_HOST")) url.replace("_HOST", "") else url

    private fun cutAtFirstSlash(url: String?): String? =
        if (url != null && url.contains("/")) url.split("/")[0] else url
}
