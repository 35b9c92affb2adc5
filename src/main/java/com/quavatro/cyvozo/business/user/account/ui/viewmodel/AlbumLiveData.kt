/*
 * Publishes the current user's avatar picture URL while the LiveData is observed. Each time it
 * becomes active, it fetches the album, picks a picture and sets the value only if the picture
 * differs. Becoming inactive cancels the request. When there is no current user, nothing is
 * fetched.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quavatro.cyvozo.business.user.album.model.AlbumModelImpl
import com.quavatro.cyvozo.business.user.album.model.result.GetAlbumResult
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Subscription

/**
 * 相册（用于用户头像）
 */
class AlbumLiveData : MutableLiveData<String>() {
    private var subscription: Subscription? = null

    override fun onActive() {
        super.onActive()
        val model = UserManager.ins().currentUser() ?: return
        // Failure responses throw inside map, so they reach the error callback, where they are
        // only logged and the value stays unchanged.
        subscription = AlbumModelImpl()
            .getAlbum(model.id)
            .map { response: ModelHttpResponse<GetAlbumResult>? ->
                if (response == null || !response.isSuccess || response.resultEntity == null) {
                    throw RuntimeException("AlbumLiveData, get photo album error: ${if (response != null) response.errorMsg else "网络不稳定"}")
                }
                val pics = response.resultEntity!!.pics
                // Every picture is scanned and the last one with state 1 is kept. For example,
                // states [1, 0, 1] select the third picture. When none match, the user's portrait
                // is used.
                var defaultPic = ""
                pics.forEach {
                    if (it.state == 1) {
                        defaultPic = it.pic
                    }
                }
                if (TextUtils.isEmpty(defaultPic)) {
                    defaultPic = model.portrait
                }
                defaultPic
            }
            .subscribe({
                // Skips redundant updates so observers are not notified with the same URL on every
                // activation.
                if (!TextUtils.equals(value, it)) {
                    value = it
                }
            }, { e ->
                AppLogger.e(e.message)
            })
    }

    override fun onInactive() {
        subscription?.unsubscribe()
        super.onInactive()
    }
}
