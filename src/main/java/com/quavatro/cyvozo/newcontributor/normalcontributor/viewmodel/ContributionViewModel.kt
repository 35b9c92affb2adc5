/*
 * Loads one ranking list through GiftContributionRepository and posts each outcome to loadStatus.
 * Stealth mode changes are posted to stealthStatus. setRequestParams should come first. After
 * that, the first refreshCurrent pages from the start, and later calls reload only when
 * refreshExcept has flagged a pending refresh. The loading and stealthUpdating flags drop a
 * request while one of the same kind is still running. Every subscription goes into disposables,
 * which onCleared clears.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel

import androidx.lifecycle.MutableLiveData

import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.newcontributor.normalcontributor.ContributionTypes
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionListResult
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionRepository
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributorStealthParams

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ContributionViewModel : ContributionBaseViewModel() {

    /**
     * Shared by loadRankList and loadRankPage. Both the success and error callbacks reset it.
     */
    private var loading = false

    private var stealthUpdating = false

    private var initialized = false

    private var offset = 0

    /**
     * Running total of rows received by loadRankPage. loadRankList sends it with the request so
     * that a reload asks for the rows already shown.
     */
    var loadedCount = 0

    private var liveId = ""

    /**
     * Both stay -1 until setRequestParams sets them.
     */
    private var rankStart = -1

    private var rankEnd = -1

    var type = ""
        private set

    /**
     * loadRankPage sets this to false once paging ends. A short reload in loadRankList can set it
     * back to true.
     */
    private var hasMore = true

    /**
     * Set by refreshExcept. It is cleared by refreshCurrent or by a loadRankList that actually
     * starts.
     */
    private var pendingRefresh = false

    val loadStatus = MutableLiveData<LoadStatus>()

    val stealthStatus = MutableLiveData<StealthStatus>()

    private val disposables = CompositeDisposable()

    fun setRequestParams(liveId: String, rankStart: Int, rankEnd: Int, type: String) {
        this.liveId = liveId
        this.rankStart = rankStart
        this.rankEnd = rankEnd
        this.type = type
    }

    /**
     * Non-love lists get ContributionTypes.typePrefix in front of the type. Love lists use the
     * type unchanged. Nothing is stored here.
     */
    fun resolveType(isLove: Boolean, type: String): String {
        return if (!isLove) {
            ContributionTypes.typePrefix + type
        } else {
            type
        }
    }

    /**
     * If the list is initialized and no refresh is pending, this does nothing, so coming back to a
     * page does not reload it.
     */
    override fun refreshCurrent() {
        if (!initialized) {
            // 首次加载
            initialized = true
            pendingRefresh = false
            loadRankPage()
        } else if (pendingRefresh) {
            // 有待刷新时重新加载
            pendingRefresh = false
            loadRankList()
        }
    }

    /**
     * 按当前已加载条数重新拉取列表
     */
    fun loadRankList() {
        if (loading) {
            return
        }
        loading = true
        pendingRefresh = false
        GiftContributionRepository.getLoveContributionRank(
            offset,
            loadedCount,
            liveId,
            rankEnd,
            rankStart,
            type
        )
            .subscribe(Consumer {
                loading = false
                // If a reload returns fewer rows than were loaded, paging is allowed again. For
                // example, 60 loaded and 40 returned sets hasMore to true. loadedCount is not
                // changed by a reload.
                if (loadedCount > 0) {
                    if (it.rankList.size < loadedCount) {
                        // 返回条数少于已加载条数时，认为还有更多数据
                        hasMore = true
                    }
                }
                // isRefreshing true marks this as a reload result. Page results post false.
                postListStatus(isLoading = false, isRefreshing = true, result = it, error = null)
            }, Consumer {
                loading = false
                AppLogger.e("Get gift contribution data from err: ${it.message}")
                postListStatus(
                    isLoading = false,
                    isRefreshing = true,
                    result = null,
                    error = it.message
                )
            }).also { disposables.add(it) }
    }

    /**
     * 分页加载榜单
     */
    fun loadRankPage(start: Int = 0, end: Int = 99) {
        // hasMore is checked before loading, so once paging has ended, calls return quietly.
        if (!hasMore) {
            return
        }

        if (loading) {
            return
        }
        loading = true
        if (!initialized) {
            initialized = true
        }
        GiftContributionRepository.getLoveContributionRank(
            start,
            end,
            liveId,
            rankEnd,
            rankStart,
            type
        )
            .subscribe(Consumer {
                // Paging ends on a page of fewer than 20 rows, or at 100 rows in total. Example: 80
                // loaded plus 20 more gives 100, so paging stops.
                if (it.rankList.size < 20 || (loadedCount + it.rankList.size) >= 100) {
                    hasMore = false
                }
                loading = false
                // The count grows after the end check, so that check uses the rows loaded before
                // this page.
                loadedCount += it.rankList.size
                postListStatus(isLoading = false, isRefreshing = false, result = it, error = null)
            }, Consumer {
                loading = false
                AppLogger.e("Get gift contribution data from err: ${it.message}")
                postListStatus(
                    isLoading = false,
                    isRefreshing = false,
                    result = null,
                    error = it.message
                )
            }).also { disposables.add(it) }
    }

    private fun postListStatus(
        isLoading: Boolean,
        isRefreshing: Boolean,
        result: GiftContributionListResult?,
        error: String?
    ) {
        loadStatus.value = LoadStatus(isLoading, isRefreshing, result, error)
    }

    /**
     * Status 1 means turning stealth on. A success posts the response's success flag and the
     * requested state. An error posts false for both, with a failure message that depends on
     * status. stealthUpdating drops repeat calls while a request is pending.
     */
    fun setStealthMode(status: Int) {
        if (stealthUpdating) {
            return
        }
        stealthUpdating = true
        val params = GiftContributorStealthParams(
            status,
            liveId
        )
        GiftContributionRepository.setStealthStatus(params)
            .subscribe(Consumer {
                stealthUpdating = false
                val msg = if (status == 1) {
                    "开启成功"
                } else {
                    "关闭成功"
                }
                postStealthStatus(it.success(), status == 1, msg);
            }, Consumer {
                stealthUpdating = false
                val msg = if (status == 1) {
                    "开启失败"
                } else {
                    "关闭失败"
                }
                postStealthStatus(false, false, msg);
                AppLogger.e("Get set up stealth status from err: ${it.message}")
            }).also { disposables.add(it) }
    }

    private fun postStealthStatus(success: Boolean, stealth: Boolean, msg: String) {
        // The second field is always false here.
        stealthStatus.value = StealthStatus(success, false, stealth, msg)
    }

    /**
     * The arguments are ignored, and no request is made. This only makes the next refreshCurrent
     * reload.
     */
    override fun refreshExcept(ignoreTab: String, ignoreIndex: Int) {
        pendingRefresh = true
    }

    /**
     * Clearing the disposables ends pending subscriptions, so their callbacks no longer post after
     * the view model is cleared.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
