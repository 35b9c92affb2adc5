/*
 * Sends a user-click request and turns the reply into one of two callbacks. The success callback
 * fires when the result's success() is true and its url is non-empty, and the url is then handed
 * to RouterRegistry. A router refusal, an unsuccessful or url-less result, or a stream error each
 * fire the fail callback. The callbacks' Boolean return values are never read.
 */
package com.quavatro.cyvozo.linkmonitoring

import android.content.Context
import android.text.TextUtils
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.router.RouterRegistry
import io.reactivex.functions.Consumer

object LinkMonitor {

    fun checkLink(context: Context, onSuccess: (() -> Boolean)?, onFail: (() -> Boolean)?) {
        ApiServiceCreator.create(UserClickApi::class.java)
                .userClick()
                .compose(ResultTransformer(true))
                .subscribe(ResultConsumer(onSuccess, context, onFail), ErrorConsumer(onFail))
    }

    private class ResultConsumer(private val onSuccess: (() -> Boolean)?,
                                 private val context: Context,
                                 private val onFail: (() -> Boolean)?) : Consumer<LinkMonitoringResult> {
        override fun accept(t: LinkMonitoringResult) = onResult(t)

        private fun onResult(result: LinkMonitoringResult) {
            when {
                result.success() && !TextUtils.isEmpty(result.url) -> {
                    onSuccess?.invoke()
                    // onSuccess has already run here, so a routing refusal makes one response fire
                    // both onSuccess and onFail.
                    when (RouterRegistry.routeUrl(context, result.url, "")) {
                        true -> {
                        }

                        false -> onFail?.invoke()
                    }
                }

                else -> onFail?.invoke()
            }
        }
    }

    private class ErrorConsumer(private val onFail: (() -> Boolean)?) : Consumer<Throwable> {
        override fun accept(t: Throwable) = onError(t)
        private fun onError(error: Throwable) {
            onFail?.invoke()
        }
    }
}
