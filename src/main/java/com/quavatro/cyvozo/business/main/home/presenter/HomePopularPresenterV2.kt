/*
 * Loads popular room data for a home screen by posting a RequestParam to one endpoint and passing
 * the unwrapped PopularV2 result to HomePopularView callbacks. Each public load method picks one
 * companion fetch, subscribes, and keeps the subscription in a shared CompositeDisposable, and any
 * error goes to showLoadError. Call detach once, when the view goes away: it drops the view and
 * cancels pending requests.
 */
package com.quavatro.cyvozo.business.main.home.presenter

import com.galleza.android.network.ApiUrl
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.main.home.model.entity.PopularV2
import com.quavatro.cyvozo.business.main.home.presenter.view.HomePopularView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class HomePopularPresenterV2(view: HomePopularView) {
    /**
     * Nullable so detach can release it; every callback uses ?. so a result arriving after detach
     * touches nothing.
     */
    private var view: HomePopularView? = view
    /**
     * Collects every request subscription so detach can cancel them together.
     */
    private val disposables = CompositeDisposable()

    fun loadPopularTags() {
        disposables.add(fetchFirstPage()
                .subscribe({
                    view?.showTags(it.tags)
                    // The server sends hasMore as an int, and only the value 1 counts as true.
                    view?.setHasMore(it.hasMore == 1)
                }, {
                    view?.showLoadError()
                }))
    }

    /**
     * Replaces the list for tagId with a six-item page; excludes is forwarded unchanged as the
     * request's exclude field.
     */
    fun refreshLives(tagId: Int, excludes: Array<String>?) {
        disposables.add(fetchTaggedPage(tagId, excludes)
                .subscribe({
                    view?.showLives(it.lives)
                    view?.setStrategy(it.strategy)
                    view?.setHasMore(it.hasMore == 1)
                }, {
                    view?.showLoadError()
                }))
    }

    fun loadMoreLives(tagId: Int, excludes: Array<String>?) {
        disposables.add(fetchLargePage(tagId, excludes)
                .subscribe({
                    // Unlike the refresh path, the more-pages flag goes to appendLives along with
                    // the items instead of to setHasMore.
                    view?.appendLives(it.lives, it.hasMore == 1)
                    view?.setStrategy(it.strategy)
                }, {
                    view?.showLoadError()
                }))
    }

    fun detach() {
        view = null
        // A disposed CompositeDisposable disposes anything added later at once, so load calls made
        // after detach are cancelled right away.
        disposables.dispose()
    }

    @ApiUrl(url = "App")
    interface RoomAllApi {
        @Headers("Content-Type:application/json; charset=utf-8")
        @POST("/api/link/room_all_v2")
        fun getRoomAllV2(@Body param: RequestParam): Observable<ApiDataResult<PopularV2>>
    }

    /**
     * fetchFirstPage sends needtag 1 and reads tags from the reply, while the other fetches send 0
     * and read lives.
     */
    data class RequestParam(val needtag: Int = 1,
                            val count: Int = 6,
                            val tagid: Int = 0,
                            val exclude: Array<String>? = null) : ProguardKeep

    companion object {
        /**
         * Sends needtag 1, count 6, the default tagid 0 and no exclude list, then keeps only the
         * data field after ResultTransformer.
         */
        fun fetchFirstPage(): Observable<PopularV2> =
                ApiServiceCreator.create(RoomAllApi::class.java)
                        .getRoomAllV2(RequestParam(needtag = 1, count = 6))
                        .compose(ResultTransformer())
                        .map { it.data }

        fun fetchTaggedPage(tagId: Int, excludes: Array<String>?): Observable<PopularV2> =
                ApiServiceCreator.create(RoomAllApi::class.java)
                        .getRoomAllV2(RequestParam(needtag = 0, tagid = tagId, exclude = excludes, count = 6))
                        .compose(ResultTransformer())
                        .map { it.data }

        /**
         * Same request as fetchTaggedPage except that count is 100 instead of 6.
         */
        fun fetchLargePage(tagId: Int, excludes: Array<String>?): Observable<PopularV2> =
                ApiServiceCreator.create(RoomAllApi::class.java)
                        .getRoomAllV2(RequestParam(needtag = 0, tagid = tagId, exclude = excludes, count = 100))
                        .compose(ResultTransformer())
                        .map { it.data }
    }
}
