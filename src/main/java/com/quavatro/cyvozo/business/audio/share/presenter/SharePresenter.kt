/*
 * Starts four requests, moves each result to the Android main thread and reports it to the
 * attached view through one ShareContract callback. attachView must be called before results
 * arrive; until then the safe call in each handler drops them. Every handler checks two levels:
 * the response wrapper's isSuccess, then a non-null resultEntity. Only when both pass does the
 * entity's own isSuccess become the reported flag.
 */
package com.quavatro.cyvozo.business.audio.share.presenter

import com.quavatro.cyvozo.business.audio.favorite.FavoriteModelImpl
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteLiveNotice
import com.quavatro.cyvozo.business.audio.share.ShareContract
import com.quavatro.cyvozo.business.audio.share.model.NoticeFans
import com.quavatro.cyvozo.business.audio.share.model.NoticeRemainTime
import com.quavatro.cyvozo.business.audio.share.model.NoticeRepository
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class SharePresenter {

    /**
     * Only attachView sets this, and it takes a non-null view, so this class never clears it once
     * set.
     */
    var view: ShareContract.ShareView? = null
        private set

    fun attachView(view: ShareContract.ShareView) {
        this.view = view
    }

    fun loadRemainTime() {
        val source = NoticeRepository.fetchRemainTime()
        // observeOn makes onRemainTime, and so the view callback, run on the main thread.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<ModelHttpResponse<NoticeRemainTime>> { res ->
            onRemainTime(res)
        })
    }

    private fun onRemainTime(res: ModelHttpResponse<NoticeRemainTime>) {
        // A failed wrapper and a missing entity both report false with all counts zero, so the
        // view cannot tell the two cases apart. Example: the wrapper succeeds and the entity has
        // isSuccess false, residue 3, fans_num 10 and limit 5; the view gets (false, 3, 10, 5).
        if (!res.isSuccess) {
            view?.onRemainTimeResult(false, 0, 0, 0)
            return
        }
        if (res.resultEntity == null) {
            view?.onRemainTimeResult(false, 0, 0, 0)
            return
        }
        view?.onRemainTimeResult(res.resultEntity.isSuccess, res.resultEntity.residue, res.resultEntity.fans_num, res.resultEntity.limit)
    }

    /**
     * Sends the room endpoint but reports through the same onRemainTimeResult as loadRemainTime,
     * so the view cannot tell which request a result came from.
     */
    fun loadRoomRemainTime(liveId: String) {
        val source = NoticeRepository.fetchRoomRemainTime(liveId)
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<ModelHttpResponse<NoticeRemainTime>> { res ->
            onRoomRemainTime(res)
        })
    }

    private fun onRoomRemainTime(res: ModelHttpResponse<NoticeRemainTime>) {
        if (!res.isSuccess) {
            view?.onRemainTimeResult(false, 0, 0, 0)
            return
        }
        if (res.resultEntity == null) {
            view?.onRemainTimeResult(false, 0, 0, 0)
            return
        }
        view?.onRemainTimeResult(res.resultEntity.isSuccess, res.resultEntity.residue, res.resultEntity.fans_num, res.resultEntity.limit)
    }

    fun loadFavoriteNotice(liveId: String) {
        // Fetched through FavoriteModelImpl rather than NoticeRepository.
        val source = FavoriteModelImpl.getLiveNotice(liveId)
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<ModelHttpResponse<FavoriteLiveNotice>> { res ->
            onFavoriteNotice(res)
        })
    }

    private fun onFavoriteNotice(res: ModelHttpResponse<FavoriteLiveNotice>) {
        if (!res.isSuccess) {
            // On failure the wrapper's errorMessage is passed, with a null message turned into an
            // empty string.
            view?.onFavoriteNoticeResult(false, res.errorMessage ?: "")
            return
        }
        if (res.resultEntity == null) {
            view?.onFavoriteNoticeResult(false, res.errorMessage ?: "")
            return
        }
        // Once both checks pass, the message comes from the entity's error_msg instead and is
        // passed even when the entity reports success.
        view?.onFavoriteNoticeResult(res.resultEntity.isSuccess, res.resultEntity.error_msg ?: "")
    }

    fun loadFansNotice(liveId: String) {
        val source = NoticeRepository.fetchFansNotice(liveId)
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<ModelHttpResponse<NoticeFans>> { res ->
            onFansNotice(res)
        })
    }

    private fun onFansNotice(res: ModelHttpResponse<NoticeFans>) {
        if (!res.isSuccess) {
            view?.onFansNoticeResult(false, res.errorMessage ?: "")
            return
        }
        if (res.resultEntity == null) {
            view?.onFansNoticeResult(false, res.errorMessage ?: "")
            return
        }
        view?.onFansNoticeResult(res.resultEntity.isSuccess, res.resultEntity.error_msg ?: "")
    }
}
