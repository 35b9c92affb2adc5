/*
 * Mutable bag of settings, each with a default, so a caller can set only the fields it needs.
 */
package com.galleza.common.host.config

import android.content.Context

import okhttp3.OkHttpClient

data class Config(
        var context: Context? = null,
        var ips: Array<String>? = null,
        var key: String = "",
        var isTest: Boolean = false,
        var okHttpClient: OkHttpClient? = null)
