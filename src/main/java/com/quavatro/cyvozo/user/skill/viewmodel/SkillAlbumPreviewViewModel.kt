/*
 * Uploads a chosen image and publishes the returned URL through previewUrl for observers of the
 * preview.
 */
package com.quavatro.cyvozo.user.skill.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.http.Uploader
import com.quavatro.cyvozo.mechanism.http.UploadHelper
import org.json.JSONException
import org.json.JSONObject

class SkillAlbumPreviewViewModel : ViewModel() {
    val previewUrl = MutableLiveData<String>()

    fun uploadImage(filePath: String?) {
        if (filePath.isNullOrEmpty()) return
        UploadHelper.uploadFile(filePath, object : Uploader.UploadCallback {
            override fun onResponse(statusCode: Int, response: String?) {
                var json: JSONObject? = null
                try {
                    // A body that is not valid JSON leaves json null, which falls through to the
                    // failure toast below.
                    json = JSONObject(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Success needs dm_error equal to 0. optInt also returns 0 when the key is
                // missing, so a body without dm_error counts as success. An empty url is ignored
                // without a toast.
                if (json != null && json.optInt("dm_error") == 0) {
                    val url = json.optString("url")
                    if (!url.isNullOrEmpty()) {
                        previewUrl.value = url
                    }
                } else {
                    ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail))
                }
            }

            // Transport failures are only logged; no toast is shown, unlike a rejected response.
            override fun onFailure(statusCode: Int, message: String?, throwable: Throwable?) {
                AppLogger.log("SkillAlbumPreviewViewModel-uploadImage-onFailure:$statusCode-$message-${throwable?.toString()}")
            }
        })
    }
}
