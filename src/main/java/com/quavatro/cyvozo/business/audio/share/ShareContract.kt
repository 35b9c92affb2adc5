/*
 * Declares the view callbacks SharePresenter uses to report remain-time, fans-notice and
 * favorite-notice results.
 */
package com.quavatro.cyvozo.business.audio.share

interface ShareContract {

    interface ShareView {

        fun onRemainTimeResult(success: Boolean, residue: Int, fans: Int, limit: Int)

        fun onFansNoticeResult(success: Boolean, msg: String)

        fun onFavoriteNoticeResult(success: Boolean, msg: String)
    }

}
