/*
 * Runs one host-list request from its own HandlerThread. Once the looper is ready, it fetches the
 * given URL with the manager's key. It then stores the reply's data field through
 * HostUpdateManager and stops the thread, whether the request succeeded or failed. The caller only
 * starts the thread, and the thread ends itself after the reply.
 */
package com.galleza.common.host.retrofit

import android.annotation.TargetApi
import android.os.Build
import android.os.HandlerThread

import com.galleza.common.host.manager.HostUpdateManager
import com.galleza.common.host.server.IApi

import org.json.JSONException
import org.json.JSONObject

class HostReqThread(name: String, val url: String) : HandlerThread(name) {

    private val TAG = "HostReqThread"

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        doRequestHost(url)
    }


    private fun doRequestHost(url: String) {
        val api = RetrofitCreateHelper.createApi2String(IApi::class.java)
        api.requestHostUpdate(url, HostUpdateManager.ins().getKey()).enqueue(object : BaseCallback<String?>() {
            override fun onSuccess(data: String?) {
                if (data != null) {
                    try {
                        val jsonObject = JSONObject(data)
                        HostUpdateManager.ins().setServerMap(jsonObject.optString("data"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // quitSafely lets messages already queued run first, but it needs API 18, so older
                // systems fall back to quit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    this@HostReqThread.quitSafely()
                } else {
                    this@HostReqThread.quit()
                }
            }

            override fun onFailed(code: Int, message: String?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    this@HostReqThread.quitSafely()
                } else {
                    this@HostReqThread.quit()
                }
            }
        })
    }

    override fun quit(): Boolean {
        return super.quit()
    }

    @TargetApi(18)
    override fun quitSafely(): Boolean {
        return super.quitSafely()
    }
}
