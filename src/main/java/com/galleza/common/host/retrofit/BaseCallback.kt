/*
 * Turns Retrofit callbacks into two hooks, onSuccess and onFailed, for subclasses. A successful
 * HTTP reply with a body is checked again at the payload level. A String body is parsed as JSON
 * and a BaseModel is read directly, and each passes only with a zero dm_error. A body of any other
 * type calls neither hook. Transport failures get fixed codes: 403 for a connection error and 405
 * for other non-HTTP errors.
 */
package com.galleza.common.host.retrofit

import android.util.Log

import com.galleza.common.host.model.BaseModel

import java.net.ConnectException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

abstract class BaseCallback<T : Any?> : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body: T? = response.body()
        if (response.isSuccessful && body != null) {
            try {
                // The String must be JSON. If dm_error is absent, optInt reads it as 0, so the
                // reply counts as success.
                if (body is String) {
                    val jsonObject = JSONObject(body as String)
                    val dmError = jsonObject.optInt("dm_error")
                    if (dmError == 0) {
                        onSuccess(body)
                    } else {
                        val msg = jsonObject.optString("error_msg")
                        onFailed(dmError, msg)
                    }
                }
                else if (body is BaseModel<*>) {
                    val baseModel = body as BaseModel<*>
                    // Unlike the String branch, success here also needs non-null data, so a zero
                    // code with null data reaches onFailed with code 0.
                    if (baseModel.isSuccess && baseModel.data != null) {
                        onSuccess(body)
                    } else {
                        onFailed(baseModel.dm_error, baseModel.error_msg)
                    }
                }
            } catch (e: Exception) {
                Log.e("BaseCallback", "Exception：" + e.message)
                onFailed(response.code(), response.message())
            }

        } else {
            onFailed(response.code(), response.message())
        }

    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        if (t is ConnectException) {
            onFailed(403, t.message)
        } else if (t is HttpException) {
            onFailed((t as HttpException).code(), (t as HttpException).message())
        } else {
            onFailed(405, t.message)
        }

    }

    @Throws(JSONException::class)
    protected abstract fun onSuccess(data: T)

    protected abstract fun onFailed(code: Int, message: String?)


}
